// Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder): reverse lookups hand on to Android's Geocoder.
package com.amap.api.services.geocoder

import android.content.Context
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import java.io.IOException

/**
 * Radius and coordinate type are ignored here, while AMap searches within the radius and reads the
 * point in the stated coordinate system.
 */
class RegeocodeQuery(val point: LatLonPoint, radius: Float, latLonType: String)

class RegeocodeAddress(val formatAddress: String)

class RegeocodeResult(val regeocodeAddress: RegeocodeAddress)

class GeocodeResult

class GeocodeSearch(context: Context?) {
    companion object {
        const val AMAP = "autonavi"
        private const val SUCCESS = 1000
        private const val NETWORK_ERROR = 1804
        private const val NO_RESULT = 1900
    }

    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int)
    }

    private val geocoder = Geocoder(context!!)
    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        Thread {
            var code = NO_RESULT
            var result: RegeocodeResult? = null
            try {
                val a = geocoder.getFromLocation(query.point.latitude, query.point.longitude, 1)?.firstOrNull()
                val text = a?.let { (0..it.maxAddressLineIndex).mapNotNull(it::getAddressLine).joinToString("")
                        .ifEmpty { listOfNotNull(it.adminArea, it.locality, it.subLocality, it.thoroughfare, it.featureName).joinToString("") } }
                if (!text.isNullOrEmpty()) {
                    result = RegeocodeResult(RegeocodeAddress(text))
                    code = SUCCESS
                }
            } catch (e: IOException) {
                code = NETWORK_ERROR
            }
            Handler(Looper.getMainLooper()).post { listener?.onRegeocodeSearched(result, code) }
        }.start()
    }
}
