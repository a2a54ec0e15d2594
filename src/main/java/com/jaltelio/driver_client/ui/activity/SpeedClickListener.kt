/*
 * Cycles the track playback interval on each click of the speed button, swapping the speed icon to
 * match, and restarts playback so the new interval is used.
 */
package com.jaltelio.driver_client.ui.activity

import android.view.View
import android.widget.ImageView

import com.jaltelio.driver_client.R

internal class SpeedClickListener(private val player: VehicleTrackSubscriber) : View.OnClickListener {
    /**
     * Per-listener click count; VehicleTrackSubscriber creates a new listener for each track, so
     * the count starts again at 0.
     */
    private var speed = 0

    override fun onClick(view: View?) {
        // Playback is stopped before TIME_INTERVAL changes and started again at the end.
        player.activity.cancelPlay()
        // The counter cycles the speed. From 0, clicks give 1 → 600 ms, 2 → 300 ms, 3 →
        // 1000 ms, then repeat.
        speed++;
        when (speed % 3) {
            0 -> {
                player.activity.TIME_INTERVAL = 1000L
                player.activity.findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.one_icon)
            }
            1 -> {
                player.activity.TIME_INTERVAL = 600L
                player.activity.findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.two_icon)
            }
            2 -> {
                player.activity.TIME_INTERVAL = 300L
                player.activity.findViewById<ImageView>(R.id.img_speed).setImageResource(R.mipmap.three_icon)
            }
        }
        player.activity. play()
    }

}
