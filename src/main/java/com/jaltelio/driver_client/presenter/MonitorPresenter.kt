/*
 * Loads the monitor screen's data: vehicle track, vehicle info, vehicle status and the app
 * version. Each call checks the view, shows loading, runs the request on an I/O thread and hands
 * the model to the matching show method on the main thread. The Disposable of each call is passed
 * to addSubscription. Every failure branch here only dismisses the loading indicator. The version
 * call picks its endpoint from MyApplication.isAdviceRelease.
 */
package com.jaltelio.driver_client.presenter

import com.google.gson.Gson
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.presenter.BasePresenter
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.model.TrackModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

class MonitorPresenter : BasePresenter<Contract.MonitorView>(), Contract.MonitorPresenter {
    /**
     * The caller's map is sent unchanged as the form fields of the track request.
     */
    override fun getVehicleTrack(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            RetrofitManager.apiHelper.getVehicleTrack(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { model: TrackModel ->
                        mRootView?.showVehicleTrack(model)
                    },
                    Consumer {
                        mRootView?.dismissLoading()
                    })
        )
    }

    override fun getVehicleInfo() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            RetrofitManager.apiHelper.getVehicleInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    mRootView?.showVehicleInfo(model)
                }, {
                    mRootView?.dismissLoading()
                })
        )
    }

    override fun getVehicleStatus() {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            RetrofitManager.apiHelper.getVehicleStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ model ->
                    mRootView?.showVehicleStatus(model)
                }, {
                    mRootView?.dismissLoading()
                })
        )
    }

    override fun getNetVersion() {
        checkViewAttached()
        mRootView?.showLoading()
        val observable: Observable<NetVersionModel>;
        // When this is true, the bodyless POST on apiHelper is used. Otherwise the same result
        // type comes from apiHelperAdvice with a JSON body.
        if (MyApplication.isAdviceRelease) {
            observable =
                RetrofitManager.apiHelper.getNetVersion().subscribeOn(Schedulers.io())
        } else {
            // Version lookup through the advice service, sent as a JSON body
            val map = HashMap<String, String>()
            // Gson serialises the map as a JSON object of two string fields, giving
            // {"type":"1","project":"3"}, with the key order following the HashMap.
            map["type"] = "1"
            map["project"] = "3"
            val requestBody: RequestBody =
                RequestBody.create(
                    MediaType.get("application/json"),
                    Gson().toJson(map)
                )
            // subscribeOn is applied inside each branch, so both sources run on the I/O scheduler
            // before the shared observeOn below.
            observable = RetrofitManager.apiHelperAdvice.getNetVersion(requestBody)
                .subscribeOn(Schedulers.io())
        }
        // Only the thread switch and the callbacks are shared, so both branches reach the view
        // through one subscription.
        addSubscription(
            observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { model ->
                    mRootView?.showNetVersion(model)
                }, Consumer {
                    mRootView?.dismissLoading()
                })
        )
    }
}
