/*
 * Ties the track seek bar to playback: touching it pauses, each progress value moves the marker to
 * that point index, and releasing resumes play.
 */
package com.jaltelio.driver_client.ui.activity

import android.widget.ImageView
import android.widget.SeekBar

import com.amap.api.maps.model.Marker
import com.jaltelio.driver_client.R

internal class TrackSeekBarListener( private val player: VehicleTrackSubscriber, private val moveMarker: Marker?) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so programmatic resets such as TrailTaskRunnable's progress = 0
        // also move the marker; progress runs from 0 to mGpsList.size - 1.
        player.activity.mHandler.post {
            player.activity.doMoveMarker(moveMarker, progress, player.mGpsList, player.gpsBeanList);
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        player.activity.isPause = true
        player.activity.findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
        player.activity.cancelPlay()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        player.activity.isPause = false
        player.activity.findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play)
        player.activity.play()
    }

}
