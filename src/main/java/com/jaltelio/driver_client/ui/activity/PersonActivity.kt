/*
 * Shows the driver's profile and settings screen, with a theme toggle, cache clearing, alarm list,
 * password change, agreement, version check and logout. onCreate sets the status bar, inflates the
 * layout, attaches the presenter, registers with EventBus, then fills the views; onDestroy undoes
 * the presenter and EventBus steps. Taps go through onClick, and the version tap asks the
 * presenter for version data, which returns through showNetVersion. The theme flag isWhiteTheme,
 * MyApplication.isWhite and the unread-alarm flag are shared state that this screen both reads and
 * changes.
 */
package com.jaltelio.driver_client.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.gyf.immersionbar.ImmersionBar
import com.king.app.updater.AppUpdater
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.data.Preference
import com.jaltelio.driver_client.model.AlarmMessageEvent
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.presenter.PersonPresenter
import com.jaltelio.driver_client.utils.AppManager
import com.jaltelio.driver_client.utils.CommonUtils
import com.jaltelio.driver_client.utils.DataCleanManager
import com.jaltelio.driver_client.utils.ScreenUtils
import com.jaltelio.driver_client.utils.UpdateAppManager
import com.jaltelio.driver_client.view.UpdateView
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_person.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import skin.support.SkinCompatManager

/**
 * Acts as the PersonView for PersonPresenter and as the click listener for most rows; only the
 * back text gets its own listener.
 */
@SuppressLint("SetTextI18n")
class PersonActivity : BaseActivity(), Contract.PersonView, View.OnClickListener {

    /**
     * Created on first use in onCreate; it is attached there and detached in onDestroy, so it
     * holds this view only while the activity lives.
     */
    private val mPresenter: PersonPresenter by lazy {
        PersonPresenter()
    }
    /**
     * Only used to ask for storage and phone-state permissions before downloading an update.
     */
    private val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status bar text goes with the white theme and light text with the default theme;
        // onClick repeats this same choice whenever the theme is switched.
        if (isWhiteTheme) {
            ImmersionBar.with(this).reset()
                    .statusBarDarkFont(true)
                    .init()
        } else {
            ImmersionBar.with(this).reset()
                    .statusBarDarkFont(false)
                    .init()
        }
        // The layout must be set before initView, because the synthetic view references only
        // resolve after inflation.
        setContentView(R.layout.activity_person)
        mPresenter.attachView(this@PersonActivity)
        // Registration lets onEventReceive show the alarm badge; it must be matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     *Function: 初始化View
     */
    private fun initView() {
        // The label names the theme currently in use and is kept in step with the toggle in
        // onClick.
        if (isWhiteTheme){
            tv_skin.text="简洁风"
        }else{
            tv_skin.text="科技风"
        }
        tv_version.text = "v " + getVersionName(this)
        tv_plantNO.text = userNO
        tv_company.text = userCompany
        // Computed once on open and computed again after clearing, so the shown size is never
        // updated live.
        tv_cache.text = DataCleanManager.getTotalCacheSize(MyApplication.context)
        lay_cache.setOnClickListener(this)
        lay_version.setOnClickListener(this)
        btn_exit.setOnClickListener(this)
        lay_password.setOnClickListener(this)
        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        lay_alarm.setOnClickListener(this)
        lay_skin.setOnClickListener(this)
        lay_agreement.setOnClickListener(this)
        // Restores the badge when an alarm event arrived before this screen was opened.
        if (mHasUnreadAlarmMessage) {
            alarmView.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lay_skin -> {
                // Going back to the default theme updates both flags at once, because
                // restoreDefaultTheme is not given a listener.
                if (isWhiteTheme) {//从简洁风转为科技风
                    tv_skin.text="科技风"
                    SkinCompatManager.getInstance().restoreDefaultTheme()
                    isWhiteTheme = false
                    MyApplication.isWhite = false
                    ImmersionBar.with(this).reset()
                            .statusBarDarkFont(false)
                            .init()
                } else {
                    tv_skin.text="简洁风"
                    // The label changes before loading, but isWhiteTheme and MyApplication.isWhite
                    // flip only in onSuccess, and onFailed resets the label. A failed load
                    // therefore leaves the default theme and its flags as they were.
                    SkinCompatManager.getInstance().loadSkin("white", object : SkinCompatManager.SkinLoaderListener {
                        override fun onSuccess() {
                            isWhiteTheme = true
                            MyApplication.isWhite = true
                            Log.d("skin:", "onSuccess")
                            ImmersionBar.with(this@PersonActivity).reset()
                                    .statusBarDarkFont(true)
                                    .init()
                        }

                        override fun onFailed(errMsg: String?) {
                            Log.d("skin:onFailed", errMsg)
                            tv_skin.text = "科技风"
                        }

                        override fun onStart() {
                            Log.d("skin:", "onStart...")
                        }

                    }, 1)
                }
            }
            R.id.lay_agreement -> {
                startActivity(Intent(this@PersonActivity, AgreementActivity::class.java))
            }
            R.id.lay_cache -> {
                XPopup.Builder(this@PersonActivity)
                        .asConfirm("提示", "确定要清除缓存么？", "取消", "确定", object : OnConfirmListener {
                            override fun onConfirm() {
                                DataCleanManager.clearAllCache(MyApplication.context)
                                // Reads the size again right after clearing, so the label shows
                                // whatever remains.
                                tv_cache.text = DataCleanManager.getTotalCacheSize(MyApplication.context)
                            }
                        }, null, false)
                        .bindLayout(R.layout.dialog_clean)
                        .show()
            }
            R.id.lay_alarm -> {
                // Clears the flag and the badge before opening the alarm list, so returning here
                // does not show them again.
                mHasUnreadAlarmMessage = false
                alarmView.visibility = View.GONE
                startActivity(Intent(this@PersonActivity, VehicleAlarmActivity::class.java))
            }
            R.id.lay_version -> {
                // The request is sent whether or not the device is online; the offline toast is
                // only an extra notice.
                mPresenter.getNetVersion()
                if (!CommonUtils.isConnected(this)) {
                    "网络连接异常~".toast(this)
                }
            }
            R.id.btn_exit -> {
                // MainActivity is looked up when the button is tapped, and the dialog's confirm
                // callback then uses that captured reference.
                var mainAc = AppManager.getInstance().getActivity(MainActivity::class.java)
                XPopup.Builder(this@PersonActivity)
                        .asConfirm("提示", "确定要退出登录么？", "取消", "确定退出", object : OnConfirmListener {
                            override fun onConfirm() {
                                mHasUnreadAlarmMessage = false
                                // Logout order: drop the push alias, remove the stored token,
                                // finish MainActivity if it exists, open LoginActivity, then
                                // finish this screen.
                                JPushInterface.deleteAlias(applicationContext, 0);
                                Preference.clearPreference("user_token")
                                if (mainAc != null) {
                                    mainAc!!.finish()
                                }
                                var intent = Intent(this@PersonActivity, LoginActivity::class.java)
                                // CLEAR_TOP removes any activities above an existing LoginActivity
                                // in the task, so the user cannot go back into logged-in screens.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                finish()
                            }

                        }, null, false)
                        .bindLayout(R.layout.dialog_clean)
                        .show()
            }
            R.id.lay_password -> {
                startActivity(Intent(this@PersonActivity, ModPasswordActivity::class.java))
            }
        }
    }

    /**
     * Loading and error callbacks are required by the view contract but do nothing on this screen.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun showError(msg: String, errorCode: Int) {
    }

    /**
     * The shape of the response depends on MyApplication.isAdviceRelease: in that mode success
     * comes from isSuccess and versions are compared as numbers; otherwise success means code == 0
     * and the version name strings are compared.
     */
    override fun showNetVersion(netVersionModel: NetVersionModel) {
        var hasNewVersion=false//当前版本是否为最新版本，true为有最新版本，false为当前版本是最新版本
        var result=false//获取新版本请求结果
        if (MyApplication.isAdviceRelease) {
            result=netVersionModel.isSuccess
        } else {
            if (netVersionModel.code == 0){
                result=true
            }
        }

        if (result){
            if (MyApplication.isAdviceRelease){
                // Example: installed versionCode 12 and remote "13" give 12 < 13.0, which is true,
                // so the update dialog appears. A null remote version becomes "0", so no update is
                // offered.
                var remoteVersion = netVersionModel.data.version ?: "0"
                var currentVersion= getVersionCode(this)
                hasNewVersion = currentVersion < remoteVersion.toDouble()
            }else{
                var remoteVersion = netVersionModel.data.version ?: "0"
                var currentVersion = getVersionName(this)
                // The result of versionCompare is used directly as hasNewVersion, so the order of
                // its arguments (current, remote) matters.
                hasNewVersion = UpdateAppManager.util.versionCompare(currentVersion, remoteVersion)
            }
        }

        if (result){
            if (hasNewVersion){
                // The dialog height is capped at three quarters of the screen; for example, a 1920
                // px screen allows at most 1440 px.
                val updateView = XPopup.Builder(this)
                        .maxHeight(ScreenUtils.getScreenHeight(this) * 3 / 4)
                        .asCustom(UpdateView(this, netVersionModel)) as UpdateView
                updateView.setResultCallBack(object : UpdateView.ResultCallBack {
                            override fun onResultSure() {
                                // The download starts only when all three permissions are granted;
                                // a partial grant leaves the dialog without any further action.
                                rxPermissions
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_PHONE_STATE)
                                        .subscribe { allGranted ->
                                            if (allGranted) {
                                                AppUpdater(this@PersonActivity, netVersionModel.data.apkUrl).start()
                                            }
                                        }

                            }

                        })
                updateView.show()
            }else{
                "已是最新版本".toast(this)
            }
        }else{
            "获取版本失败，请稍后再试~".toast(this)
        }
    }

    /**
     * Unregisters from EventBus and detaches the presenter, so neither keeps a reference to the
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
    }

    /**
     * Function:  获取当前程序版本号
     */
    private fun getVersionCode(context: Context?): Int {
        // A null context or a missing package yields 0, and in the numeric comparison any positive
        // remote version then counts as newer.
        if (context == null) {
            return 0
        }
        return try {
            // 获取包管理器
            val pm = context.packageManager
            // 获取包信息
            val packInfo = pm.getPackageInfo(context.packageName, 0)
            // 返回版本号
            packInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }

    }

    /**

     * 返回当前程序版本名
     */
    fun getVersionName(context: Context?): String {
        // Falls back to "1.0" both for a null context and for a missing package.
        if (context == null) {
            return "1.0"
        }
        return try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(context.packageName, 0)
            pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0"
        }

    }
    /**
     * Delivered on the main thread, because the handler changes view visibility; it also sets the
     * flag that initView reads the next time the screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventReceive(event: AlarmMessageEvent) {
        mHasUnreadAlarmMessage=true
        alarmView.visibility = View.VISIBLE
    }
}
