/*
 * Handles driver sign-in: it shows a privacy-agreement dialog until that has been read, copies the
 * map style files when their stored paths are empty, and goes straight to MainActivity when a
 * token is already stored. Field checks on the login button gate LoginPresenter.login, whose
 * outcome returns through showLoading, dismissLoading, showLoginResult and showError. On success
 * the account, token, plate number and company are stored, a push alias is set and MainActivity
 * opens. The presenter is attached in onCreate before any click can reach it and detached in
 * onDestroy.
 */
package com.jaltelio.driver_client.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.view.BaseActivity
import com.jaltelio.driver_client.model.LoginModel
import com.jaltelio.driver_client.presenter.LoginPresenter
import com.jaltelio.driver_client.utils.CommonUtils
import com.jaltelio.driver_client.utils.DialogUtil
import com.jaltelio.driver_client.utils.MapUtils
import kotlinx.android.synthetic.main.activity_login.*

/**
 *
 * 登录界面
 *
 */
class LoginActivity : BaseActivity(), Contract.LoginView, View.OnClickListener {

    // Created lazily on first access, which is the attachView call in onCreate.
    private val mPresenter by lazy { LoginPresenter() }
    // Record whether each field is non-empty; together they only set the login button's alpha, not
    // whether it can be clicked.
    private var hasAcount = false
    private var hasPwd = false
    // Set by showLoading and dismissed in dismissLoading or on a failed login result.
    private var loadingPopup: BasePopupView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).reset().fitsSystemWindows(false).init()
        setContentView(R.layout.activity_login)
        if (!mReadPrivacyAgreement) {
            // The first callback marks the agreement as read and accepted and ticks the box, the
            // second opens AgreementActivity, and the third closes this screen.
            DialogUtil.showPrivacyAgreementDialog(this, {
                mReadPrivacyAgreement = true
                mAgreePrivacyAgreement = true
                imgAgreement.setImageResource(R.mipmap.cb_yes)
            }, {
                startActivity(Intent(this, AgreementActivity::class.java))
            }, {
                finish()
            })
        }
        // Syncs the checkbox icon with the stored acceptance flag whether or not the dialog is
        // showing.
        if (!mAgreePrivacyAgreement) {
            imgAgreement.setImageResource(R.mipmap.cb_no)
        } else {
            imgAgreement.setImageResource(R.mipmap.cb_yes)
        }
        //保证地图的配置文件只复制一次
        if (TextUtils.isEmpty(aMapDataPath) || TextUtils.isEmpty(aMapDataExtraPath)) {
            aMapDataPath = MapUtils.setMapCustomFile(this, "style.data")
            aMapDataExtraPath = MapUtils.setMapCustomFile(this, "style_extra.data")
        }

        // A stored token means a previous login; finish() only schedules the close, so the rest of
        // onCreate still runs.
        if (!TextUtils.isEmpty(userToken)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        mPresenter.attachView(this)

        //初始化默认信息
        initDefaultShowView()

        btn_login.setOnClickListener {
            // Checks run in order and stop at the first failure: empty account, then empty
            // password, then missing agreement, each with its own toast.
            if (TextUtils.isEmpty(et_account.text.toString())) {
                "账号不能为空".toast(this)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_password.text.toString())) {
                "密码不能为空".toast(this)
                return@setOnClickListener
            }
            if (!mAgreePrivacyAgreement) {
                "请勾选并同意《隐私协议》".toast(this)
                return@setOnClickListener
            }
            // Account and password go to the presenter exactly as typed, without trimming.
            val requestBody = HashMap<String, String>()
            requestBody["loginName"] = et_account.text.toString()
            requestBody["password"] = et_password.text.toString()
            mPresenter.login(requestBody)
        }
        layAgreement.setOnClickListener(this)
        tvAgreement.setOnClickListener(this)
    }

    /**
     * 初始化默认显示
     */
    private fun initDefaultShowView() {
        // The watchers are added after this setText, so prefilling does not trigger them, and
        // hasAcount is set by hand below.
        et_account.setText(userAccount)
        // Puts the cursor after the prefilled text; an 11-character account puts it at index 11.
        et_account.setSelection(userAccount.length)
        et_account.requestFocus()
        if (!TextUtils.isEmpty(userAccount)) {
            hasAcount = true
        }
        img_clean.setOnClickListener {
            // This setText fires the account watcher, which also clears hasAcount and dims the
            // button.
            et_account.setText("")
            hasAcount = false
        }
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is fully opaque only when both flags are true; for example, account
                // "a" with an empty password gives alpha 0.5.
                hasAcount = !TextUtils.isEmpty(et_account.text.toString())
                if (hasAcount && hasPwd) {
                    btn_login.alpha = 1f
                } else {
                    btn_login.alpha = 0.5f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                hasPwd = !TextUtils.isEmpty(et_password.text.toString())
                if (hasAcount && hasPwd) {
                    btn_login.alpha = 1f
                } else {
                    btn_login.alpha = 0.5f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun showLoginResult(loginModel: LoginModel) {
        if (loginModel.isSuccess()) {
            // The account saved here is what initDefaultShowView prefills on the next visit.
            userAccount = et_account.text.toString()
            userToken = loginModel.data.token
            userNO = loginModel.data.plateNo
            userCompany = loginModel.data.enterpriseName
            val alias = loginModel.data.alias
            // Registers the alias from the response with the push service, using 0 as the sequence
            // number.
            JPushInterface.setAlias(MyApplication.context, 0, alias)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            loadingPopup?.dismiss()
            loginModel.msg.toast(this)
        }
    }

    override fun showError(msg: String, errorCode: Int) {
        msg.toast(this)
    }

    override fun showLoading() {
        // Replaces any earlier popup reference with a new one that uses the custom centre layout.
        loadingPopup =
            XPopup.Builder(this).asLoading("正在登录...").bindLayout(R.layout.xpop_center_loading)
                .show()
    }

    override fun dismissLoading() {
        loadingPopup?.dismiss()
        // Adds a network warning whenever loading ends while the device reports no connection,
        // whatever the result.
        if (!CommonUtils.isConnected(this)) {
            "网络连接异常~".toast(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view passed to attachView in onCreate.
        mPresenter.detachView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layAgreement -> {
                // Clicking the agreement row flips the acceptance flag and its icon together;
                // mReadPrivacyAgreement is left unchanged.
                if (mAgreePrivacyAgreement) {
                    mAgreePrivacyAgreement = false
                    imgAgreement.setImageResource(R.mipmap.cb_no)
                } else {
                    mAgreePrivacyAgreement = true
                    imgAgreement.setImageResource(R.mipmap.cb_yes)
                }
            }
            R.id.tvAgreement -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
        }

    }

}
