package com.jaltelio.driver_client.ui.activity

import android.view.View
import android.widget.ImageView

import com.jaltelio.driver_client.R

import kotlin.jvm.internal.Ref

internal class SpeedClickListener(private val player: VehicleTrackSubscriber, private val speed: Ref.IntRef) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Playback stops first so that play() restarts with the new interval.
        player.activity.cancelPlay()
        // The shared counter cycles the speed. From 0, clicks give 1 → 600 ms, 2 → 300 ms, 3 →
        // 1000 ms, then repeat.
        speed.element++;
        when (speed.element % 3) {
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
