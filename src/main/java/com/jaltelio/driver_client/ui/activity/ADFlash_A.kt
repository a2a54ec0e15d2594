/*
 * Shows a full-screen splash ad whose image address and link come from the starting intent, counts
 * down on a label, then moves on to MainActivity when userToken is non-empty and to LoginActivity
 * otherwise. Tapping the countdown skips ahead, and tapping the ad opens its link either in
 * BannerDetailActivity (jumpType "0") or through an external browser chooser. Two handlers split
 * the work: handler_time ticks the countdown once a second, while mHandler does the navigation.
 * ISClicked lets one tap act, and ISjump lets the navigation be queued once.
 */
package com.jaltelio.driver_client.ui.activity

import android.animation.AnimatorSet
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import android.content.Context

/**
 *启动广告页
 */
class ADFlash_A : BaseActivity(){
    /**
     * Set by the first tap so later taps are ignored; reset only when no app can open the ad link,
     * which lets the countdown be tapped again.
     */
    private var ISClicked = false//点击事件开关
    private var animatorSet: AnimatorSet? = null
    /**
     * Guards JumpLoginA so the countdown reaching zero and a skip tap cannot both queue a
     * navigation.
     */
    private var ISjump=true//跳转开关
    private var Splash_img:String=""
    //跳转信息

    private var bannerJumpUrl:String=""//详情跳转链接
    private var jumpType:String=""    // 0为应用内H5跳转，其他用浏览器打开

    /**
     * Seconds left; run decrements before showing it, so from 5 the label reads 跳过4S, 3S, 2S, 1S
     * and the jump fires on the fifth tick, about five seconds in.
     */
    private var timer = 5//时间数
    private val handler_time = Handler()
    private val runnable = object : Runnable {
        @TargetApi(16)
        override fun run() {
            timer--
            if (timer == 0) {
                val time: TextView = findViewById(R.id.tv_time_flash)
                time.setText("跳过")
                JumpLoginA()
            } else {
                // Reposts only while seconds remain, so the loop ends by itself at zero.
                handler_time.postDelayed(this, 1000)
                val time: TextView = findViewById(R.id.tv_time_flash)
                time.setText("跳过" + timer + "S")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        //全屏设置，隐藏窗口所有装饰
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // requestWindowFeature must run before any content is set, so the window setup comes
        // before setContentView.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_a_d_flash_)
        ImmersionBar.with(this)
            .reset()
            .init()

        Splash_img = intent.getStringExtra("Splash_Img")//图片地址

        bannerJumpUrl = intent.getStringExtra("bannerJumpUrl")//详情跳转连接
        jumpType = intent.getStringExtra("jumpType")   //0为应用内H5跳转，其他用浏览器打开

        initView()
        // The first tick comes one second after creation, not at once.
        handler_time.postDelayed(runnable, 1000)//倒计时控制
    }

    private fun initView()
    {
        val img_flash=findViewById<ImageView>(R.id.img_flash)
        // centerCrop fills the view and dontAnimate shows the image without a fade.
        Glide.with(this.baseContext)
            .load(Splash_img)
            .apply(RequestOptions().centerCrop().dontAnimate())
            .into(img_flash)
    }

    //广告图、倒计时模块点击事件
    fun onViewClicked(view: View) {
        if (ISClicked) {
            return
        } else {
            ISClicked = true
        }
        when (view.id) {
            // The countdown is hidden but handler_time keeps ticking; ISjump stops its later zero
            // tick from jumping twice.
            R.id.lay_time_flash -> {//倒计时模块
                val time = findViewById<FrameLayout>(R.id.lay_time_flash)
                time.visibility = View.GONE
                JumpLoginA()
            }
            R.id.tv_jump ->{    //广告图事件
                // Both handlers are cleared first so the automatic jump cannot race the ad's own
                // target.
                handler_time.removeCallbacksAndMessages(null)
                mHandler.removeCallbacksAndMessages(null)
                if(jumpType == "0"){  //0为应用内H5跳转，其他用浏览器打开
                    val intent = Intent(this, BannerDetailActivity::class.java)
                    intent.putExtra("url", bannerJumpUrl)
                    intent.putExtra("title", getTitle())
                    startActivity(intent)
                    overridePendingTransition(0,0)
                    finish()
                }else{
                    // On this path the activity finishes only if some app resolves the link, and
                    // the countdown has already been stopped above.
                    openBrowser(this, bannerJumpUrl)
                }
            }
        }
    }

    fun openBrowser(context: Context, url: String?) {  //其他应用打开
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // A null result means no installed app handles the URI, for example a link with no scheme.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
            finish()
        } else {
            Toast.makeText(context.applicationContext, "广告链接错误", Toast.LENGTH_SHORT).show()
            ISClicked = false
        }
    }

    private fun JumpLoginA()
    {
        if(ISjump) {
            ISjump = false
            val msg = Message.obtain()
            msg.what = 0
            mHandler.sendMessageDelayed(msg, 0)//立即跳转
            initAnimanl(0)
        }
    }

    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // A non-empty userToken goes to MainActivity; anything else, including null,
                    // goes to LoginActivity.
                    if (!TextUtils.isEmpty(userToken)) {
                        val intent = Intent(this@ADFlash_A,MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }else {
                        val intent = Intent(this@ADFlash_A,LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
            finish()
        }
    }

    private fun initAnimanl(type: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        animatorSet?.cancel()
        // A countdown tick or jump still queued would start the next screen from this gone one.
        handler_time.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }
}
