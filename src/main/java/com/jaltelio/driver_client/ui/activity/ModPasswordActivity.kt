/*
 * Lets a logged-in user change their password: three input fields are checked locally, then the
 * old and new passwords are sent through RetrofitManager. Local check failures and server or
 * network errors are shown as toasts, and the screen stays open. A successful change shows a
 * dialog, and closing it logs the user out and restarts at LoginActivity.
 */
package com.jaltelio.driver_client.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.jaltelio.company_client.data.network.exception.ExceptionHandler
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.data.Preference
import com.jaltelio.driver_client.model.CommonModel
import com.jaltelio.driver_client.utils.DialogUtil
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_mod_password.*

class ModPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusColor()
        setContentView(R.layout.activity_mod_password)
        initDefaultShowView()
    }

    // Field text colour follows isWhiteTheme, black on the white theme and colorText otherwise.
    private fun initDefaultShowView() {
        tv_title.text = "修改密码"
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        if (isWhiteTheme) {
            et_oldPwd.setTextColor(resources.getColor(R.color.colorBlack))
            et_newPwd.setTextColor(resources.getColor(R.color.colorBlack))
            et_confirmPwd.setTextColor(resources.getColor(R.color.colorBlack))
        } else {
            et_oldPwd.setTextColor(resources.getColor(R.color.colorText))
            et_newPwd.setTextColor(resources.getColor(R.color.colorText))
            et_confirmPwd.setTextColor(resources.getColor(R.color.colorText))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> modPassword()
            R.id.tv_back -> onBackPressed()
        }
    }

    // The checks run in order and stop at the first failure with a toast, so no request is sent
    // unless every check passes.
    private fun modPassword() {
        if (TextUtils.isEmpty(et_oldPwd.text.toString())) {
            "请输入当前密码".toast(this)
            return
        }

        if (TextUtils.isEmpty(et_newPwd.text.toString())) {
            "请输入新密码".toast(this)
            return
        }

        if (TextUtils.isEmpty(et_confirmPwd.text.toString())) {
            "请再次输入新密码".toast(this)
            return
        }

        // Only the new password's length is checked; the confirmation must equal it below. For
        // example, "12345" (5 characters) is rejected, while 6 to 20 characters pass.
        if (et_newPwd.text.length < 6) {
            "密码至少6位".toast(this)
            return
        }

        if (et_newPwd.text.length > 20) {
            "密码至多20位".toast(this)
            return
        }

        if (et_newPwd.text.toString() != et_confirmPwd.text.toString()) {
            "两次输入新密码不一致".toast(this)
            return
        }

        val pwdMap = HashMap<String, String>()
        pwdMap.run {
            put("oldPwd", et_oldPwd.text.toString())
            // The confirmation field is sent as newPwd, which matches the new-password field
            // because of the equality check above.
            put("newPwd", et_confirmPwd.text.toString())
        }
        RetrofitManager.apiHelper.modPassword(pwdMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CommonModel>{
                    override fun accept(result: CommonModel) {
                        showResult(result)
                    }
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    ExceptionHandler.handleException(it).toast(this)
                }, Action {

                })
    }

    // A failed result shows the server's msg and keeps the user on this screen.
    private fun showResult(result: CommonModel) {
        if (result.isSuccess) {
            showTip("修改成功！")
            return
        }
        result.msg.toast(this)
    }

    // Both callbacks given to the dialog call startLogin, so either way out of the dialog logs the
    // user out.
    private fun showTip(tip: String) {
        DialogUtil.showTipDialog(this, tip, "确定", {
            startLogin()
        }, {
            startLogin()
        })
    }

    // Removes the push alias and the stored user_token, then opens LoginActivity in a fresh task
    // and finishes this activity.
    private fun startLogin() {
        JPushInterface.deleteAlias(applicationContext, 0)
        Preference.clearPreference("user_token")
        val intent = Intent(this, LoginActivity::class.java)
        // Assigning flags replaces any earlier ones; CLEAR_TASK with NEW_TASK then clears the back
        // stack so Back cannot return to the logged-in screens.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
