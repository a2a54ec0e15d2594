/*
 * Shows a centred XPopup dialog with a message and a confirm button that closes it; the view comes
 * from getImplLayoutId and is bound in onCreate.
 */
package com.jaltelio.driver_client.ui.fragment

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.jaltelio.driver_client.R

class ToastPop(context: Context, private var content: String) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()

        // An empty content keeps whatever text pop_toast already gives tv_content.
        if (!TextUtils.isEmpty(content)) {
            findViewById<TextView>(R.id.tv_content).text = content
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { dismiss() }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_toast
    }

}
