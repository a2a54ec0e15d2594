/*
 * Shows a centered popup with the server's version and release notes; "next" just closes it, while
 * "update" calls the registered callback and then closes.
 */
package com.jaltelio.driver_client.view

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.NetVersionModel

class UpdateView(context: Context,var netVersionModel: NetVersionModel) :CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.update_view
    }

    /**
     * Stays null unless setResultCallBack is called, so "update" then only dismisses.
     */
    private var resultCallBack: ResultCallBack? = null

    interface ResultCallBack {
        fun onResultSure()
    }

     override  fun onCreate() {
        super.onCreate()
         // Removes every "v" and "V", not just a leading one, then adds one "V": "v1.2.0" becomes
         // "（V1.2.0）".
         findViewById<TextView>(R.id.tv_version).text= "（V"+netVersionModel.data.version.replace("v","").replace("V","")+"）"
         findViewById<TextView>(R.id.tv_desc).text= netVersionModel.data.content
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            dismiss()
        }
         findViewById<TextView>(R.id.tv_update).setOnClickListener {
             resultCallBack?.onResultSure()
             dismiss()
         }
    }

     fun setResultCallBack(resultCallBack: ResultCallBack){
        this.resultCallBack = resultCallBack
    }
}
