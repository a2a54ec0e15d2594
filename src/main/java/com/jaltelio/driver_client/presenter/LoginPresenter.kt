/*
 * Sends the login form through the main API on an I/O thread. It then delivers either the
 * LoginModel or a handled error to the attached view on the main thread.
 */
package com.jaltelio.driver_client.presenter

import com.jaltelio.company_client.data.network.exception.ExceptionHandler
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.presenter.BasePresenter
import com.jaltelio.driver_client.model.LoginModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoginPresenter : BasePresenter<Contract.LoginView>(), Contract.LoginPresenter {
    override fun login(map: HashMap<String, String>) {
        // Called before anything touches mRootView or starts the request.
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            RetrofitManager.apiHelper.login(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { model: LoginModel ->
                        mRootView?.showLoginResult(model)
                        mRootView?.dismissLoading()
                    },
                    Consumer {
                        mRootView?.dismissLoading()
                        // Kotlin evaluates arguments left to right, so errorCode is read only
                        // after handleException has run on this error.
                        mRootView?.showError(ExceptionHandler.handleException(it), ExceptionHandler.errorCode)
                    })
        )
    }
}
