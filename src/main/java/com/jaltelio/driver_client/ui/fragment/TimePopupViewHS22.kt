/*
 * Shows the shared pop_time_picker layout in a bottom dialog with no margins and hands the picked
 * time to an optional callback. bindTimePicker wires the views in onViewCreated, once the layout
 * is inflated. When no callback is set, the pick is dropped and the dialog still closes.
 */
package com.jaltelio.driver_client.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.view.BaseBottomDialogFragment

/**
 * The date-and-time picker of TimePopupViewHS2 as a bottom dialog fragment.
 */
@SuppressLint("ValidFragment")
class TimePopupViewHS22(private val isStart: Boolean) : BaseBottomDialogFragment(0, 0) {

    private var resultCallBack: ResultCallBack? = null

    fun setResultCallBack(resultCallBack: ResultCallBack) {
        this.resultCallBack = resultCallBack
    }

    override fun getLayoutRes(): Int = R.layout.pop_time_picker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTimePicker(view, isStart, { resultCallBack?.onResultSure(it) }, { dismiss() })
    }

    interface ResultCallBack {
        /** [result] is the picked time as "yyyy-MM-dd HH:mm". */
        fun onResultSure(result: String)
    }
}
