package com.jaltelio.driver_client.ui.activity

import android.text.TextUtils

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.jaltelio.driver_client.model.Gps

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.ArrayList

/**
 * Fills the three passed-in collections in place, and callers read them after the "1" emission.
 */
internal class VehicleTrackSubscriber(
        private val gpsList: List<Gps>,
        private val mGpsList: ArrayList<LatLng>,
        private val gpsBeanList: ArrayList<Gps>,
        private val latlngBounds: LatLngBounds.Builder) : ObservableOnSubscribe<String> {

    override fun subscribe(it: ObservableEmitter<String>) {
        for (gps in gpsList) {
            val lat = gps.lat
            val lng = gps.lng
            // Points with missing coordinates are skipped in all three collections, so mGpsList
            // and gpsBeanList stay aligned index by index.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                continue
            }
            mGpsList.add(LatLng(lat.toDouble(), lng.toDouble()))
            gps.flag = gps.trackMarkerType
            gpsBeanList.add(gps)
            latlngBounds.include(LatLng(lat.toDouble(), lng.toDouble()))
        }
        // The value only signals that the lists are ready; onComplete is never called.
        it.onNext("1");
    }
}
