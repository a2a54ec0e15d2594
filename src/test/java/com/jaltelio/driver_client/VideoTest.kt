/*
 * Drives the live, full-screen and playback video screens under Robolectric. Each test checks what
 * the screen shows and also which device commands reached the server, through TestSupport.server's
 * live and playback maps, keyed as deviceNo-channel. Icons and row backgrounds are compared by the
 * resource ID that Robolectric records for a drawable. Each screen gets its truck through the
 * vehNo, vehSelfNo and deviceNo extras that truck builds.
 */
package com.jaltelio.driver_client

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltelio.MyApplication
import com.jaltelio.driver_client.TestSupport.driver
import com.jaltelio.driver_client.TestSupport.launch
import com.jaltelio.driver_client.TestSupport.waitUntil
import com.jaltelio.driver_client.video.FullScreenVideoPlay
import com.jaltelio.driver_client.video.VideoPlayActivity
import com.jaltelio.driver_client.video.VideoPlayBackActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    /**
     * The defaults are the truck of the driver set by driver(); self may be null, for a truck with
     * no self number.
     */
    private fun truck(screen: Class<*>, plate: String = "豫A12345", self: String? = "07", device: String = "013800138001") =
        Intent(MyApplication.context, screen).putExtra("vehNo", plate).putExtra("vehSelfNo", self).putExtra("deviceNo", device)

    /**
     * The cast fails for any view that is not an ImageView.
     */
    private fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    private fun back(v: View) = shadowOf(v.background).createdFromResId

    @Test
    fun liveChannelsPlayPauseAndFullScreen() {
        driver()
        val a = launch<VideoPlayActivity>(truck(VideoPlayActivity::class.java))
        // The third channel's name appears only after the channel names load, so the checks below
        // run on a set-up screen.
        waitUntil { a.findViewById<TextView>(R.id.tvChannelName3).text.toString() == "罐体" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.containerView5).visibility)
        val play = a.findViewById<View>(R.id.imgPlay2)
        // True after a start command for channel 2, false after a stop, null if neither came.
        val sent = { TestSupport.server.live["013800138001-2"] }
        // The stop icon together with a start command shows that the channel began playing as soon
        // as the screen opened.
        waitUntil { icon(play) == R.mipmap.img_video_stop && sent() == true }
        // Each click toggles the channel: a pause sends stop, and the next click sends start
        // again.
        play.performClick()
        waitUntil { icon(play) == R.mipmap.img_video_start && sent() == false }
        play.performClick()
        waitUntil { icon(play) == R.mipmap.img_video_stop && sent() == true }

        a.findViewById<View>(R.id.imgFull2).performClick()
        // Robolectric records the started intent but does not launch the activity, so the test
        // launches it itself.
        val full = shadowOf(a).nextStartedActivity
        assertEquals(FullScreenVideoPlay::class.java.name, full.component!!.className)
        assertEquals("2", full.getStringExtra("channel"))
        assertEquals("013800138001", full.getStringExtra("deviceNo"))
        val f = launch<FullScreenVideoPlay>(full)
        // The title joins the plate and the self number with " | ".
        assertEquals("豫A12345 | 07", f.findViewById<TextView>(R.id.tvVehNo1).text.toString())
        waitUntil { icon(f.findViewById(R.id.imgPlay1)) == R.mipmap.img_video_stop }
    }

    @Test
    fun recordedSegmentsListedPlayedPausedAndPerChannel() {
        driver()
        // The window is the last four hours (4 × 3,600,000 ms), written in the format the screen
        // reads from its extras.
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
        val now = System.currentTimeMillis()
        val a = launch<VideoPlayBackActivity>(truck(VideoPlayBackActivity::class.java)
            .putExtra("startTime", fmt.format(now - 4 * 3600000)).putExtra("endTime", fmt.format(now)))
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        val row = { i: Int -> list.getChildAt(i) }
        // The screen opens on channel 1, the key the playback map uses below, and three of its
        // segments fall inside the window.
        waitUntil { list.childCount == 3 }
        assertEquals(listOf("50.00M", "75.00M", "33.00M"), (0..2).map { row(it).findViewById<TextView>(R.id.videoSize).text.toString() })
        // The time text is start——end; the first segment runs 30 minutes, for example
        // 10:00:00——10:30:00.
        val span = row(0).findViewById<TextView>(R.id.videoTime).text.toString().split("——")
            .map { SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ROOT).parse(it).time }
        assertEquals(30 * 60000L, span[1] - span[0])

        val main = a.findViewById<View>(R.id.imgPlay)
        // Pressing play before a segment is chosen only shows a toast.
        main.performClick()
        TestSupport.toastWith("请先选择播放的视频段")
        row(1).findViewById<View>(R.id.videoState).performClick()
        val state = { TestSupport.server.playback["013800138001-1"] }
        // Choosing row 1 starts its playback: the main icon turns to stop, the row shows its stop
        // background, and the server marks channel 1 playing.
        waitUntil { icon(main) == R.mipmap.img_video_stop && back(row(1).findViewById(R.id.videoState)) == R.mipmap.video_history_stop && state() == "playing" }
        // Rows that are not chosen keep the start background.
        assertEquals(R.mipmap.video_history_start, back(row(0).findViewById(R.id.videoState)))
        // A second click on the playing row pauses it, and the row gets a third background that
        // differs from the one for rows never started.
        row(1).findViewById<View>(R.id.videoState).performClick()
        waitUntil { icon(main) == R.mipmap.img_video_start && back(row(1).findViewById(R.id.videoState)) == R.mipmap.img_video_started && state() == "paused" }

        // Switching to channel 2 runs the query again and lists that channel's two segments.
        a.findViewById<View>(R.id.rbCh2).performClick()
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("50.00M", "41.00M"), (0..1).map { row(it).findViewById<TextView>(R.id.videoSize).text.toString() })
    }

    @Test
    fun sixChannelTruckWithoutSelfNumberShowsAllSixNamedChannels() {
        // A second driver, whose truck has six channels and no self number.
        driver("tk-51be04d8-driver02")
        val live = launch<VideoPlayActivity>(truck(VideoPlayActivity::class.java, "豫A67890", null, "013800138002"))
        waitUntil { live.findViewById<TextView>(R.id.tvChannelName6).text.toString() == "右侧" }
        // With no self number the title is the plate alone, with no separator.
        assertEquals("豫A67890", live.findViewById<TextView>(R.id.tvVehNo1).text.toString())
        val full = launch<FullScreenVideoPlay>(truck(FullScreenVideoPlay::class.java, "豫A67890", null, "013800138002").putExtra("channel", "6"))
        assertEquals("豫A67890", full.findViewById<TextView>(R.id.tvVehNo1).text.toString())
        val pb = launch<VideoPlayBackActivity>(truck(VideoPlayBackActivity::class.java, "豫A67890", null, "013800138002")
            .putExtra("startTime", "2024-01-01 00:00:00").putExtra("endTime", "2024-01-01 01:00:00"))
        val ch6 = pb.findViewById<TextView>(R.id.rbCh6)
        // The sixth channel button stays hidden until the channel names load, and then it shows
        // the sixth name.
        waitUntil { ch6.visibility == View.VISIBLE }
        assertEquals("右侧", ch6.text.toString())
    }
}
