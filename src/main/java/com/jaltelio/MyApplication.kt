/*
 * Sets up process-wide state when the app starts. It stores the application context in a companion
 * field, sets the pull-to-refresh defaults, starts JPush and the skin manager, then registers
 * activity lifecycle logging. The isWhiteTheme flag decides both the refresh-header colors and
 * which skin is loaded. initSkinManager keeps that flag in step with the companion isWhite flag.
 * Other code can read context, isAdviceRelease and isWhite from the companion object.
 */
package com.jaltelio

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.data.Preference
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import skin.support.SkinCompatManager
import skin.support.app.SkinCardViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater
import kotlin.properties.Delegates

class MyApplication : MultiDexApplication() {

    /**
     * Read and written through the Preference delegate under the key is_white_theme, defaulting to
     * true; initSmartRefreshLayout and initSkinManager both branch on it.
     */
    var isWhiteTheme by Preference("is_white_theme", true)

    /**
     * Logs each activity's creation, start, pause and destroy by class name under TAG; the
     * resumed, stopped and save-state callbacks do nothing.
     */
    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            Log.d(TAG, "onPause: ${activity.componentName.className}")
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: ${activity.componentName.className}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: ${activity.componentName.className}")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: ${activity.componentName.className}")
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because the notNull delegate on context throws if it is read before this
        // assignment.
        context = applicationContext
        MultiDex.install(this)
        // Both sides are the same literal, so isAdviceRelease becomes true on every launch.
        if ("http://api.example/" == "http://api.example/") {
            isAdviceRelease = true
        }
        // Header colors are chosen from isWhiteTheme here, before initSkinManager runs.
        initSmartRefreshLayout()
        initJPush()
        initSkinManager()
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }

    private fun initSkinManager() {
        // Loads the current skin with the Material, ConstraintLayout and CardView inflaters, with
        // window background skinning on and status bar skinning off.
        SkinCompatManager.withoutActivity(this)
                .addInflater(SkinMaterialViewInflater())
                .addInflater(SkinConstraintViewInflater())
                .addInflater(SkinCardViewInflater())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(true)
                .loadSkin()

        if (isWhiteTheme) {
            SkinCompatManager.getInstance().loadSkin("white", object : SkinCompatManager.SkinLoaderListener {
                override fun onStart() {}

                // Both flags are set only on success; onFailed leaves them unchanged, so isWhite
                // keeps its earlier value.
                override fun onSuccess() {
                    isWhiteTheme = true
                    isWhite = true
                }

                override fun onFailed(errMsg: String?) {}
            }, 1)

        } else {
            // The non-white path restores the default theme and clears both flags together.
            SkinCompatManager.getInstance().restoreDefaultTheme()
            isWhite = false
            isWhiteTheme = false
        }
    }

    companion object {
        var TAG = "driver_client"
        var isAdviceRelease = false
        /**
         * Throws IllegalStateException if read before onCreate assigns it.
         */
        var context: Context by Delegates.notNull()

        /**
         * Starts as true and is changed only inside initSkinManager.
         */
        var isWhite = true
    }

    fun initSmartRefreshLayout() {
        // The two color ids swap places between branches: colorWhite comes first for the white
        // theme, and f_c_3 comes first otherwise.
        if (isWhiteTheme) {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(R.color.colorWhite, com.amap.api.navi.R.color.f_c_3)//全局设置主题颜色
                ClassicsHeader(context)//指定为经典Header
            }
        } else {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(com.amap.api.navi.R.color.f_c_3, R.color.colorWhite)//全局设置主题颜色
                ClassicsHeader(context)//指定为经典Header
            }
        }
        // The footer is the same for both themes: a ClassicsFooter with drawable size 20.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setDrawableSize(20f)//指定为经典Footer
        }
    }
}
