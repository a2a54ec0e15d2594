/*
 * Reacts to the user confirming the update dialog by requesting storage and phone-state
 * permissions and passing the result to ApkUpdateConsumer, which reads activity and
 * netVersionModel back from this callback.
 */
package com.jaltelio.driver_client.ui.activity

import android.Manifest

import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.view.UpdateView

internal class NetVersionSureCallback(val activity: MainActivity, val netVersionModel: NetVersionModel) :
        UpdateView.ResultCallBack {

    override fun onResultSure() {
        val disposable = activity.rxPermissions
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(ApkUpdateConsumer(this))
        // Keeping the subscription in loopCompositeDisposable lets the activity dispose it
        // together with its other subscriptions.
        activity.loopCompositeDisposable.add(disposable)
    }

}
