package com.jaltelio.driver_client.view

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng

/**
 * The rings of the ripple drawn around a truck: unfilled circles whose stroke fades in and out.
 */
object CircleBuilder {

    private const val STROKE_WIDTH = 5f

    fun addCircle(latLng: LatLng, radius: Double, aMap: AMap?): Circle =
        aMap!!.addCircle(
            CircleOptions().center(latLng).radius(radius)
                .fillColor(Color.TRANSPARENT)
                .strokeColor(getStrokeColor(0))
                .strokeWidth(STROKE_WIDTH)
        )

    fun getStrokeColor(alpha: Int): Int = Color.argb(alpha, 255, 0, 0)
}
