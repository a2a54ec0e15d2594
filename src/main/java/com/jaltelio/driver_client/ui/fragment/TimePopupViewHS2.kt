package com.jaltelio.driver_client.ui.fragment

import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.jaltelio.driver_client.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * Date-and-time picker popup for the start ([isStart]) or end of a range.
 */
class TimePopupViewHS2(context: Context, private val isStart: Boolean) : BottomPopupView(context) {

    private var resultCallBack: ResultCallBack? = null

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    override fun getImplLayoutId(): Int = R.layout.pop_time_picker

    override fun onCreate() {
        super.onCreate()
        bindTimePicker(this, isStart, { resultCallBack?.onResultSure(it) }, { dismiss() })
    }

    interface ResultCallBack {
        /** [result] is the picked time as "yyyy-MM-dd HH:mm". */
        fun onResultSure(result: String)
    }
}

/**
 * Wires the picker layout R.layout.pop_time_picker found under [root]: sure hands the picked time
 * ("yyyy-MM-dd HH:mm") to [onSure], then both buttons [close] it.
 */
internal fun bindTimePicker(root: View, isStart: Boolean, onSure: (String) -> Unit, close: () -> Unit) {
    root.findViewById<TextView>(R.id.tv_title).text = if (isStart) "开始时间" else "结束时间"
    val datePicker = root.findViewById<DatePicker>(R.id.datePicker)
    val timePicker = root.findViewById<TimePicker>(R.id.timePicker)
    timePicker.setIs24HourView(true)
    root.findViewById<View>(R.id.tv_cancel).setOnClickListener { close() }
    root.findViewById<View>(R.id.tv_sure).setOnClickListener {
        @Suppress("DEPRECATION")
        onSure(String.format("%d-%02d-%02d %02d:%02d", datePicker.year, datePicker.month + 1,
            datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute))
        close()
    }
}
