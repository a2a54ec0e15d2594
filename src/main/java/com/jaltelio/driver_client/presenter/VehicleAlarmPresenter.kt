/*
 * Requests one page of alarm vehicles with the caller's form fields on an I/O thread. It then
 * gives the VehicleAlarmModel to the view on the main thread.
 */
package com.jaltelio.driver_client.presenter

import com.jaltelio.driver_client.base.Contract
import com.jaltelio.driver_client.base.presenter.BasePresenter
import com.jaltelio.driver_client.model.VehicleAlarmModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class VehicleAlarmPresenter : BasePresenter<Contract.VehicleAlarmView>(), Contract.VehicleAlarmPresenter {
    override fun getVehicleAlarmList(map: HashMap<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            RetrofitManager.apiHelper.getVehicleAlarmList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { model: VehicleAlarmModel ->
                        mRootView?.showVehicleAlarmList(model)
                        // Loading is dismissed after the list is shown. On failure it is dismissed
                        // without any error being passed to the view.
                        mRootView?.dismissLoading()
                    },
                    Consumer {
                        mRootView?.dismissLoading()
                    })
        )
    }
}
