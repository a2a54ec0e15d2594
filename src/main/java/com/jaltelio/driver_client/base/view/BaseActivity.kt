/*
 * Base for the app's activities, exposing persisted settings as Preference-delegated properties,
 * so each read and write goes through that delegate with the given key and default. Creation and
 * destruction register and unregister the activity with AppManager, and getDelegate supplies a
 * skin-aware AppCompat delegate. Helpers show toasts, hide the soft keyboard and colour the status
 * bar from the stored theme flag.
 */
package com.jaltelio.driver_client.base.view

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.app.SkinAppCompatDelegateImpl
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.gyf.immersionbar.ImmersionBar
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.data.Preference
import com.jaltelio.driver_client.utils.AppManager

abstract class BaseActivity: AppCompatActivity() {

    //主题
    var isWhiteTheme:Boolean by Preference("is_white_theme", true)

    //用户信息
    var userToken:String by Preference("user_token", "")
    var userAccount:String by Preference("user_account", "")
    var userNO:String by Preference("user_no", "")
    var userCompany:String by Preference("user_company", "")

    //聊天
    var roomId:String by Preference("room_id", "")

    //公司坐标--高德
    var company_lat:String by Preference("company_lat", "34.7566100641")
    /**
     * Coordinates are stored as strings, and the default values apply until another value is
     * saved.
     */
    var company_lon:String by Preference("company_lon", "113.64964385")

    //推送相关的设置
    var is_push_csbj:Boolean by Preference("is_push_csbj", true)
    var is_push_slbj:Boolean by Preference("is_push_slbj", true)
    var is_push_tlxbj:Boolean by Preference("is_push_tlxbj", true)
    var is_push_pllx:Boolean by Preference("is_push_pllx", true)

    //高德地图相关的
    var aMapDataPath:String by Preference("data_path", "")
    var aMapDataExtraPath:String by Preference("data_extra_path", "")
    //是否有未读的报警信息
    var mHasUnreadAlarmMessage: Boolean by Preference("has_unread_alarm_msg", false)

    //是否阅读了隐私政策
    var mReadPrivacyAgreement: Boolean by Preference("read_privacy_agreement", false)
    //是否同意了隐私协议，true表示同意，false表示不同意
    var mAgreePrivacyAgreement: Boolean by Preference("agree_privacy_agreement", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("ok==", "当前启动的Activity名称为: ${javaClass.simpleName}")
        // Paired with removeActivity in onDestroy; skipping either leaves AppManager's list out of
        // step with the live activities.
        AppManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().removeActivity(this)
    }

    override fun getDelegate(): AppCompatDelegate {
        // Every call returns the delegate from SkinAppCompatDelegateImpl.get for this activity
        // instead of the standard AppCompat one.
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * Extension on any value: its toString() becomes the toast text, and the toast is shown at
     * once and also returned so the caller can cancel it.
     */
    fun Any.toast(context: Context, duration: Int = Toast.LENGTH_SHORT):Toast {
        val toast = Toast.makeText(context, this.toString(), duration)
        toast.show()
        return toast
    }

    /**
     * 隐藏键盘
     * @param view view
     */
    fun closeInputKeybord(view: View) {
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token; flags 0 sets no extra conditions on hiding.
        im.hideSoftInputFromWindow(view.windowToken, 0)
    }

    //按主题设置状态栏颜色
    fun setStatusColor() {
        if (isWhiteTheme) {
            // reset() clears earlier ImmersionBar settings before the themed colour is applied;
            // the two branches differ only in the colour resource.
            ImmersionBar.with(this)
                    .reset()
                    .statusBarColor(R.color.colorStatus_white)
                    .fitsSystemWindows(true)
                    .init()
        } else {
            ImmersionBar.with(this)
                    .reset()
                    .statusBarColor(R.color.colorStatus)
                    .fitsSystemWindows(true)
                    .init()
        }
    }
}
