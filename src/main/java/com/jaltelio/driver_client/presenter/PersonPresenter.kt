/*
 * Fetches the latest app version for the person screen, choosing the endpoint by
 * MyApplication.isAdviceRelease in the same way as MonitorPresenter. It shows the NetVersionModel
 * on the main thread. On failure it dismisses loading and also reports an error to the view with
 * code -100.
 */
package com.jaltelio.driver_client.presenter

import com.google.gson.Gson
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.presenter.BasePresenter
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class PersonPresenter : BasePresenter<Contract.PersonView>(), Contract.PersonPresenter {
    override fun getNetVersion() {
        checkViewAttached()
        mRootView?.showLoading()
        val observable: Observable<NetVersionModel>;
        // When this is true, the bodyless POST on apiHelper is used. When it is false, the JSON
        // body is posted through apiHelperAdvice.
        if (MyApplication.isAdviceRelease) {
            observable =
                RetrofitManager.apiHelper.getNetVersion().subscribeOn(Schedulers.io())
        } else {
            // Version lookup through the advice service, sent as a JSON body
            val map = HashMap<String, String>()
            map["type"] = "1"
            map["project"] = "3"
            val requestBody: RequestBody =
                RequestBody.create(
                    MediaType.get("application/json"),
                    Gson().toJson(map)
                )
            // subscribeOn sits in each branch, so whichever source is chosen runs on the I/O
            // scheduler.
            observable = RetrofitManager.apiHelperAdvice.getNetVersion(requestBody)
                .subscribeOn(Schedulers.io())
        }

        addSubscription(
            observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { model ->
                    mRootView?.showNetVersion(model)
                }, Consumer {
                    mRootView?.dismissLoading()
                    // A fixed code of -100 is passed instead of an ExceptionHandler result, so the
                    // view gets the same code for every failure.
                    mRootView?.showError("", -100)
                })
        )
    }
}
