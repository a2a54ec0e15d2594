/*
 * Serves as both the source and the consumer of a one-shot Observable: subscribe turns the fetched
 * Gps list into map points, and accept renders them and passes itself to the speed, pause and
 * seek-bar listeners, which reach activity, mGpsList and gpsBeanList through it. mGpsList and
 * gpsBeanList stay index-aligned, so seek-bar progress i names the same point in both.
 */
package com.jaltelio.driver_client.ui.activity

import android.graphics.Color
import android.support.v7.widget.AppCompatSeekBar
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.jaltelio.driver_client.R
import com.jaltelio.driver_client.model.Gps

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

import java.util.ArrayList

/**
 * Fills the three passed-in collections in place, and callers read them after the "1" emission.
 * Then draws the fetched track on the map and resets the playback controls (seek bar, speed,
 * play/pause) for it.
 */
internal class VehicleTrackSubscriber(
        val activity: MainActivity,
        private val gpsList: List<Gps>,
        val mGpsList: ArrayList<LatLng>,
        val gpsBeanList: ArrayList<Gps>,
        private val latlngBounds: LatLngBounds.Builder) : ObservableOnSubscribe<String>, Consumer<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        for (gps in gpsList) {
            val lat = gps.lat
            val lng = gps.lng
            // An entry with an empty lat or lng is left out of all three collections at once,
            // which keeps them aligned; for example, three fixes where the second lacks lng give
            // two points, index 0 from the first fix and index 1 from the third.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                continue
            }
            mGpsList.add(LatLng(lat.toDouble(), lng.toDouble()))
            gps.flag = gps.getTrackMarkerType()
            gpsBeanList.add(gps)
            latlngBounds.include(LatLng(lat.toDouble(), lng.toDouble()))
        }
        // Emits one signal value with no onComplete; accept does all of the drawing.
        emitter.onNext("1");
    }

    override fun accept(routeTrack: String?) {
        // Polling stops and the map is cleared first, so only this track is shown.
        activity.stopLoopToGetVehicles()
        activity.mAMap?.clear()
        // 60 is the padding around the bounds of all kept points.
        activity.mAMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds.build(), 60))
        // With no points the map stays cleared and the control panel is not shown.
        if (mGpsList.isEmpty()) {
            return
        }
        activity.findViewById<LinearLayout>(R.id.lay_trail_control).visibility = View.VISIBLE
        val startPoint = mGpsList[0]
        // With a single point, the start, end and moving markers all share one position.
        val endPoint = mGpsList[mGpsList.size - 1]
        val startPointDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.start_point)
        activity.mAMap?.addMarker(MarkerOptions().position(startPoint).anchor(0.5f, 0.3f).icon(startPointDescriptor))
        val endPointDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.end_point)
        activity.mAMap?.addMarker(MarkerOptions().position(endPoint).icon(endPointDescriptor))
        val markerDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.move_marker)
        val marker = activity.mAMap?.addMarker(MarkerOptions().position(startPoint).anchor(0.5f, 0.5f).icon(markerDescriptor))
        // gpsBeanList[0] matches startPoint, and VehicleInfoWindowAdapter reads it back when the
        // window opens.
        marker?.`object` = gpsBeanList[0]
        if (!activity.isWhiteTheme) {
            activity.mAMap?.addPolyline(PolylineOptions().addAll(mGpsList).color(Color.parseColor("#FFC000")).lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).useGradient(true).width(18f))
        } else {
            activity.mAMap?.addPolyline(PolylineOptions().addAll(mGpsList).color(Color.parseColor("#018AFF")).lineJoinType(PolylineOptions.LineJoinType.LineJoinRound).useGradient(true).width(18f))
        }
        activity.mAMap?.setInfoWindowAdapter(VehicleInfoWindowAdapter(activity))
        marker?.snippet = "trick"
        marker?.showInfoWindow()
        // New listeners are created for each track, so the speed counter restarts and every
        // listener refers to this track's lists.
        activity.findViewById<FrameLayout>(R.id.fl_speed).setOnClickListener(SpeedClickListener(this))
        activity.findViewById<ImageView>(R.id.img_status).setOnClickListener(PauseClickListener(this))
        // max is the last index: 50 points give progress values from 0 to 49.
        activity.findViewById<AppCompatSeekBar>(R.id.seekBar).max = mGpsList.size - 1
        activity.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
        activity.findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
        // The listener is attached after max and progress are reset, so those resets are not
        // reported to this track's listener.
        activity.findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(TrackSeekBarListener(this, marker))
    }
}
