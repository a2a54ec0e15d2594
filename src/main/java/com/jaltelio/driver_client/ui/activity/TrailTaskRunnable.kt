/*
 * Puts playback into the paused state with the stop icon and rewinds the seek bar to 0; if
 * progress was elsewhere, TrackSeekBarListener then moves the marker back to the first point.
 */
package com.jaltelio.driver_client.ui.activity

import android.support.v7.widget.AppCompatSeekBar
import android.widget.ImageView

import com.jaltelio.driver_client.R

internal class TrailTaskRunnable( val task: MainActivity.TrailTask) : Runnable {
    override fun run() {
        task.activity.isPause = true
        task.activity.findViewById<ImageView>(R.id.img_status).setImageResource(R.mipmap.stop)
        task.activity.findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
    }


}
