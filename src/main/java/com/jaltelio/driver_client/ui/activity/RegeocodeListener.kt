/*
 * Receives the reverse-geocoding reply requested by VehicleInfoWindowAdapter and writes the
 * formatted address into tv_4 of the activity's shared info window view.
 */
package com.jaltelio.driver_client.ui.activity

import android.util.Log
import android.widget.TextView

import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.jaltelio.driver_client.R

internal class RegeocodeListener( private val adapter: VehicleInfoWindowAdapter) :
        GeocodeSearch.OnGeocodeSearchListener {
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        Log.d("================", regeocodeResult?.regeocodeAddress?.formatAddress.toString())
        Log.d("================", rCode.toString())
        // rCode is only logged, not checked; with a null result tv_4 keeps whatever text it had,
        // possibly the previous marker's address.
        if (regeocodeResult != null) {
            Log.d("================", regeocodeResult.regeocodeAddress.formatAddress.toString())
            val infoContentView = adapter.activity.mInfoWindowView
            // The view stays null until the adapter has inflated it.
            if (infoContentView != null) {
                val textView = infoContentView.findViewById<TextView>(R.id.tv_4)
                textView?.text = "当前位置:" + regeocodeResult.regeocodeAddress.formatAddress
            }
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

    }
}
