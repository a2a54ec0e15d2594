/*
 * Renders the info window for the track's moving marker with a single view, inflated lazily and
 * stored in activity.mInfoWindowView, so both callbacks and RegeocodeListener write to the same
 * widgets. getInfoWindow fills the text rows from the marker's Gps object, then starts a
 * reverse-geocode whose reply fills tv_4 later.
 */
package com.jaltelio.driver_client.ui.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.RegeocodeQuery
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.Gps

internal class VehicleInfoWindowAdapter(val activity: MainActivity) : AMap.InfoWindowAdapter {

    override fun getInfoContents(marker: Marker?): View {
        // Either callback may run first, so each one inflates the shared view if it is still
        // missing.
        if (activity.mInfoWindowView == null) {
            activity.mInfoWindowView = LayoutInflater.from(activity).inflate(R.layout.pop_vehicle_trail, null);
        }
        return activity.mInfoWindowView!!
    }

    override fun getInfoWindow(marker: Marker?): View {
        if (activity.mInfoWindowView == null) {
            activity.mInfoWindowView = LayoutInflater.from(activity).inflate(R.layout.pop_vehicle_trail, null);
        }
        if (marker != null) {
            // The marker's object must be a Gps, as VehicleTrackSubscriber sets on the moving
            // marker; otherwise this cast throws.
            val gps = marker.`object` as Gps
            activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_1)?.text = gps.plateNo + "      " + gps.drumStatus
            activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_2)?.text = "速度:" + gps.speed + "km/h"
            activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_3)?.text = "时间:" + gps.gpsTime
            activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_oil)?.text = "油量:" + gps.oilPercentage

            // Visibility is set in both branches because the view is reused: a row hidden for one
            // point must reappear for a later point that has mileage.
            if (gps.mileage.isNullOrEmpty()) {
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_lc)?.visibility = View.GONE
            } else {
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_lc)?.visibility = View.VISIBLE
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_lc)?.text = "里程:" + gps.mileage
            }

            if (gps.directionStr.isNullOrEmpty()) {
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_fx)?.visibility = View.GONE
            } else {
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_fx)?.visibility = View.VISIBLE
                activity.mInfoWindowView?.findViewById<TextView>(R.id.tv_fx)?.text = "方向:" + gps.directionStr
            }

            // Resolve the current address asynchronously; the listener fills tv_4
            val latLonPoint = LatLonPoint(gps.lat.toDouble(), gps.lng.toDouble())
            activity.geocodeSearch.setOnGeocodeSearchListener(RegeocodeListener(this))
            // 300 is the search radius, and "autonavi" names the coordinate system the point is
            // given in.
            val query = RegeocodeQuery(latLonPoint, 300f, "autonavi");
            activity.geocodeSearch.getFromLocationAsyn(query)
        }
        return activity.mInfoWindowView!!
    }
}
