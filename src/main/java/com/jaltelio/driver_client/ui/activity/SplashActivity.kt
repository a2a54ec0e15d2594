/*
 * Shows the splash layout, prepares the custom map style files, then asks the advice endpoint for
 * a banner before moving on. The response fills Splash_Img, bannerJumpUrl and jumpType, and the
 * two-second countDownTimer starts only when the request stream errors or completes. Its onFinish
 * reads those fields to pick the next screen: the ad screen if a banner image is present,
 * otherwise MainActivity for a non-empty userToken and LoginActivity for an empty one. onDestroy
 * disposes the request and cancels the timer, so neither can fire after the activity is gone.
 */
package com.jaltelio.driver_client.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils

import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.model.AdviceM
import com.jaltelio.driver_client.utils.MapUtils
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class SplashActivity : BaseActivity() {

    /**
     * Image address from the first advice record; while it stays empty the ad screen is skipped
     * and onFinish falls through to the token check.
     */
    var Splash_Img = ""
    var bannerJumpUrl: String = ""
    var jumpType: String = ""
    private var advice: Disposable? = null

    /**
     * Runs for 2000 ms with 1000 ms ticks, but only onFinish does anything. It is started from
     * getAdvice's error or completion callback, never from onCreate, so the wait begins once the
     * advice request has ended.
     */
    private val countDownTimer = object : CountDownTimer(2000, 1000) {
        override fun onFinish() {
            // The banner check comes first and returns, so a logged-in user with a banner still
            // goes to the ad screen; the token is not checked here.
            if (Splash_Img.isNotEmpty()) {
                startActivity(
                    Intent(this@SplashActivity, ADFlash_A::class.java)
                        .putExtra("Splash_Img", Splash_Img)
                        .putExtra("bannerJumpUrl", bannerJumpUrl)
                        .putExtra("jumpType", jumpType)
                )  //ADFlash
                finish()
                return
            }
            if (!TextUtils.isEmpty(userToken)) {
                //跳转主页
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java)) //LoginActivity
                finish()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重新初始化
        ImmersionBar.with(this).reset().fitsSystemWindows(false).init()
        setContentView(R.layout.activity_splash)
        initData()
        initView()
    }

    private fun initView() {
        getAdvice()
    }

    private fun getAdvice() {
        val params = HashMap<String, String>()
        params["appType"] = "0"
        params["state"] = "1"
        var observable: Observable<AdviceM>
        // Two request shapes: release passes the params map directly, while the other environment
        // sends the same keys plus businessType as a Gson JSON body, e.g. with appType "0", state
        // "1" and businessType "1".
        if (MyApplication.isAdviceRelease) {
            observable = RetrofitManager.apiHelperAdvice
                .getAdvice(params)
        } else {
            // 此环境以 JSON 请求体提交，并额外带上 businessType
            params["businessType"] = "1"
            val body =
            RequestBody.create(MediaType.get("application/json"), Gson().toJson(params))
            observable = RetrofitManager.apiHelperAdvice
                .getAdvice(body)
        }

        advice = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success is judged per environment, by the success flag in release and by code
                // "0" otherwise. Only the first record is used, and an empty list or failed
                // response leaves all three fields empty.
                if (MyApplication.isAdviceRelease) {
                    if (it.success) {
                        if (it.data.isNotEmpty()) {
                            Splash_Img = it.data[0].bannerUrl
                            bannerJumpUrl = it.data[0].bannerJumpUrl
                            jumpType = it.data[0].jumpType
                        }
                    }
                } else {
                    if (it.code == "0") {
                        if (it.data.isNotEmpty()) {
                            Splash_Img = it.data[0].bannerUrl
                            bannerJumpUrl = it.data[0].bannerJumpUrl
                            jumpType = it.data[0].jumpType
                        }
                    }
                }
            }, {
                // A failed request still starts the timer, so the user is routed to main or login
                // instead of staying on the splash.
                it.printStackTrace()
                countDownTimer.start()
            }, {
                // The timer starts on completion, not in onNext, so it waits until the whole
                // stream has ended.
                countDownTimer.start()
            })
    }

    private fun initData() {
        // If either path is empty, both style files are set up again; when both are already set,
        // the setup is skipped.
        if (TextUtils.isEmpty(aMapDataPath) || TextUtils.isEmpty(aMapDataExtraPath)) {
            aMapDataPath = MapUtils.setMapCustomFile(this, "style.data")
            aMapDataExtraPath = MapUtils.setMapCustomFile(this, "style_extra.data")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops a pending advice response, whose completion callback would otherwise
        // start the timer after the activity is destroyed.
        advice?.dispose()
        countDownTimer.cancel()          // 解绑countDownTimer  防止内存泄漏
    }
}
