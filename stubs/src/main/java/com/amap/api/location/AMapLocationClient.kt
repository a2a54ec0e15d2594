// Stand-in for the AMap location SDK (com.amap.api.location): hands on to Android's LocationManager (GPS and network providers).
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper

/**
 * Carries the Android fix unchanged, so coordinates are WGS-84 rather than AMap's GCJ-02, and
 * errorCode stays 0, whereas AMap sets it on failure.
 */
class AMapLocation(location: Location) : Location(location) {
    var errorCode = 0
}

interface AMapLocationListener {
    fun onLocationChanged(p0: AMapLocation?)
}

class AMapLocationClientOption {
    var interval = 2000L
    var isLocationCacheEnable = true
    internal var once = false

    fun setOnceLocation(once: Boolean) {
        this.once = once
    }
}

class AMapLocationClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private val updates = object : LocationListener {
        override fun onLocationChanged(location: Location) = report(location)
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        stopLocation()
        // With neither provider present no callback ever comes, while AMap reports failures to the
        // listener.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { it in manager.allProviders }
        for (p in providers) manager.requestLocationUpdates(p, option.interval, 0f, updates, Looper.getMainLooper())
        if (option.isLocationCacheEnable) {
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { handler.post { report(it) } }
        }
    }

    fun stopLocation() = manager.removeUpdates(updates)

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun report(location: Location) {
        if (option.once) stopLocation()
        listener?.onLocationChanged(AMapLocation(location))
    }
}
