/*
 * Toggles track playback from the status icon: when paused it shows the play icon and resumes,
 * otherwise it shows the stop icon and cancels, then flips isPause.
 */
package com.jaltelio.driver_client.ui.activity

import android.view.View
import android.widget.ImageView

import com.jaltelio.driver_client.R

internal class PauseClickListener(private val player: VehicleTrackSubscriber) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (player.activity.isPause) {
            player.activity. findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.play)
            player.activity.play()
        } else {
            player.activity. findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
            player.activity.cancelPlay()
        }
        // The flag is flipped only after acting, so the branch above is chosen by the state before
        // the click.
        player.activity.isPause = !player.activity.isPause
    }
}
