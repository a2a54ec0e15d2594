/*
 * On each tick of a repeating timer, requests the vehicle status on an IO thread and, back on the
 * main thread, hands successful results to the activity's addMarker. Each request's subscription
 * sits in the activity's loopCompositeDisposable while it runs, so the activity can cancel
 * requests still in flight.
 */
package com.jaltelio.driver_client.ui.activity

import com.jaltelio.driver_client.model.VehicleStatusModel
import com.jaltelio.driver_client.utils.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoopVehicleSubscriber(private val activity: MainActivity) : Consumer<Long> {
    override fun accept(tick: Long?) {
        // Declared before assignment so the doFinally lambda can refer to the subscription; if the
        // chain ends before the assignment, it sees null and deletes nothing.
        var disposableLoop: Disposable? = null
        disposableLoop = RetrofitManager.apiHelper.getVehicleStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // A finished request leaves the loop's composite, which keeps only those in flight.
                .doFinally { disposableLoop?.let { activity.loopCompositeDisposable.delete(it) } }
                .subscribe(object : Consumer<VehicleStatusModel> {
                    override fun accept(vehicle: VehicleStatusModel) {
                        if (vehicle.success) {
                            activity.addMarker(vehicle)
                        }
                    }
                }, Consumer<Throwable> { })
        activity.loopCompositeDisposable.add(disposableLoop!!)
    }
}
