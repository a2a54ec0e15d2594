/*
 * Opens the address passed in the "url" extra in a WebView under the fixed title 详情, and shows a
 * loading dialog until the page reports full progress. Only http and https addresses are loaded,
 * so any other value leaves the page blank. Because finish is overridden, leaving through it
 * always starts MainActivity or LoginActivity, depending on userToken, rather than simply closing.
 */
package com.jaltelio.driver_client.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.utils.DialogUtil

class BannerDetailActivity : BaseActivity() {


    private var url: String? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor()
        setContentView(R.layout.activity_banner_detial)
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        /**页面地址赋值*/
        url = intent.getStringExtra("url")

        findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
        // The title is fixed here; the "title" extra sent by ADFlash_A is not read.
        findViewById<TextView>(R.id.tvTitle).text = "详情"

        findViewById<WebView>(R.id.web).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.web).settings.useWideViewPort = true
        findViewById<WebView>(R.id.web).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.web).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.web).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // With file access off and isWebUrl below, this screen only shows web content, unlike the
        // agreement page.
        findViewById<WebView>(R.id.web).settings.allowFileAccess = false
        findViewById<WebView>(R.id.web).settings.setNeedInitialFocus(true)
        findViewById<WebView>(R.id.web).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.web).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.web).settings.defaultTextEncodingName = "utf-8"
        findViewById<WebView>(R.id.web).settings.defaultFontSize = 20
        findViewById<WebView>(R.id.web).settings.minimumFontSize = 12

        findViewById<WebView>(R.id.web).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Any progress below 100 keeps the dialog showing, and 100 means the page finished
                // loading.
                if (newProgress == 100) {
                    loadingDialog.dismiss()
                } else {
                    loadingDialog.show()
                }
            }
        })
        if (isWebUrl(url)) {
            findViewById<WebView>(R.id.web).loadUrl(url)
        }
    }

    private fun isWebUrl(value: String?): Boolean {
        if (value == null) return false
        val scheme = Uri.parse(value).scheme
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    /**
     * The dialog is created on first use, which is the first progress callback, so a rejected URL
     * never builds it.
     */
    val loadingDialog: Dialog by lazy {
        DialogUtil.loadingDialog(this)
    }

    override fun finish() {
        // Each finish, including the back arrow's, then starts the next screen, so this page never
        // just returns to what lies beneath it.
        super.finish()
        if (TextUtils.isEmpty(userToken)) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

}
