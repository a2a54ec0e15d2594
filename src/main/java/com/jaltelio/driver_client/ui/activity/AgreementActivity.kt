/*
 * Shows the driver agreement page from a fixed HTTPS address in a WebView, with a back arrow that
 * acts like the system back key.
 */
package com.jaltelio.driver_client.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity

class AgreementActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor()
        setContentView(R.layout.activity_agreement)
        initDefaultShowView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initDefaultShowView() {
        /**顶部控件*/
        findViewById<ImageView>(R.id.tv_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                   onBackPressed()
                }
            })

        // All settings are applied before loadUrl so that the first load already uses them.
        findViewById<WebView>(R.id.web).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).settings.useWideViewPort = true
        findViewById<WebView>(R.id.web).settings.loadWithOverviewMode = true
        // SINGLE_COLUMN together with wide viewport and overview mode fits the page to the screen
        // width.
        findViewById<WebView>(R.id.web).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // A cached copy is used whenever one exists, even an expired one, so an updated agreement
        // may not appear until that cache entry goes away.
        findViewById<WebView>(R.id.web).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        findViewById<WebView>(R.id.web).settings.allowFileAccess = true
        findViewById<WebView>(R.id.web).settings.setNeedInitialFocus(true)
        findViewById<WebView>(R.id.web).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.web).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.web).settings.defaultTextEncodingName = "utf-8"
        // Text defaults to 20 and never renders below 12, whatever the page asks for.
        findViewById<WebView>(R.id.web).settings.defaultFontSize = 20
        findViewById<WebView>(R.id.web).settings.minimumFontSize = 12
        findViewById<WebView>(R.id.web).loadUrl("https://apk.driverapp.example/agreement/driver.html")
    }
}
