/*
 * Drives MainActivity under Robolectric against the fleet server that TestSupport.driver starts,
 * and checks what the map draws by reading the AMap delegate's overlay layer through reflection
 * instead of through a public API. Each test calls start() first and stop() last, so the activity
 * goes through its whole lifecycle and tests can check what it releases when destroyed. Waits go
 * through TestSupport.waitFor and waitUntil, which advance the main looper in steps, so timing
 * checks measure wall-clock time while the looper is idled. Geocoding is replaced by PlaceNames,
 * so every address text can be predicted from coordinates.
 */
package com.jaltelio.driver_client

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import com.amap.api.maps.AMap
import com.amap.api.maps.interfaces.IGlOverlayLayer
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.autonavi.amap.mapcore.interfaces.IAMap
import com.google.gson.JsonParser
import com.jaltelio.driver_client.TestSupport.waitFor
import com.jaltelio.driver_client.TestSupport.waitUntil
import com.jaltelio.driver_client.model.Gps
import com.jaltelio.driver_client.model.VehicleStatusModel
import com.jaltelio.driver_client.ui.activity.MainActivity
import com.jaltelio.driver_client.view.VehInfoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.util.Locale

/**
 * The Config applies PlaceNames to every Geocoder in these tests, which lets address texts be
 * compared exactly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainMapTest.PlaceNames::class])
class MainMapTest {
    /** Android's geocoder answering every point with a name made of its coordinates. */
    @Implements(Geocoder::class)
    class PlaceNames {
        /**
         * Replaces Geocoder.getFromLocation: maxResults is ignored and exactly one address comes
         * back, e.g. "路口34.76787,113.658457" for the truck's position.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { setAddressLine(0, "路口$latitude,$longitude") })
    }

    /**
     * Set by start(); any helper that reads main before start() throws, since the property is
     * lateinit.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter rather than a stored value, so after controller.recreate() it returns the new
     * activity instance.
     */
    private val main get() = controller.get()

    /**
     * driver() runs before setup() so the stored token and agreement flags are in place when
     * onCreate reads them.
     */
    private fun start() {
        TestSupport.driver()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun stop() {
        controller.pause().stop().destroy()
    }

    /**
     * Walks the class and then its superclasses and returns the first declared field whose type
     * fits; reflection lists fields in no set order, so with several matches the one picked is not
     * fixed, and with none first() throws NoSuchElementException.
     */
    private fun field(o: Any, type: Class<*>): Any = generateSequence<Class<*>>(o.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }.first { type.isAssignableFrom(it.type) }
        .apply { isAccessible = true }.get(o)

    /**
     * The map's internal IAMap object; mAMap!! throws if the activity has not created its map yet.
     */
    private val delegate get() = field(main.mAMap!!, IAMap::class.java)

    /** What is drawn on the map (kept in its overlay layer). */
    private fun overlays() = (field(field(delegate, IGlOverlayLayer::class.java), Map::class.java) as Map<*, *>).values

    /**
     * Other overlay kinds, such as the track Polyline, are filtered out here.
     */
    private fun markers(): List<Marker> = overlays().filterIsInstance<Marker>()

    /**
     * The truck's marker is recognised by the VehicleStatusModel set as its object, and the lookup
     * waits up to 15 s for the first status answer.
     */
    private fun truck(): Marker = waitFor { markers().find { it.`object` is VehicleStatusModel } }

    /**
     * Gives the resource id the ImageView's drawable was created from, so tests can check which
     * icon was chosen.
     */
    private fun res(v: View, id: Int) = shadowOf((v.findViewById<ImageView>(id)).drawable).createdFromResId

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * No real touch reaches the GL map, so the registered marker click listener is called
     * directly; single() requires exactly one such listener, and the result is the view of the
     * fragment tagged "vehInfo" once it is added.
     */
    private fun showDetails(): View {
        // The map SDK (3dmap 8.0.0) keeps its listeners by type in this store.
        val store = field(delegate, Class.forName("com.amap.api.mapcore.util.g"))
        // The store is looked up by class name and queried through its method "a", using the
        // listener interface's hashCode as the key.
        val clicks = store.javaClass.getMethod("a", Int::class.java).invoke(store, AMap.OnMarkerClickListener::class.java.hashCode())
        ((clicks as List<*>).single() as AMap.OnMarkerClickListener).onMarkerClick(truck())
        return waitFor { (main.supportFragmentManager.findFragmentByTag("vehInfo") as VehInfoView?)?.view }
    }

    /** Searches the track of the quick range at [tag] from the details; gives the replay's moving marker. */
    private fun replay(v: View, tag: Int): Marker {
        v.findViewById<View>(R.id.lay_trail).performClick()
        val tags = v.findViewById<RecyclerView>(R.id.recycler_tag)
        // Measuring and laying out the list lets it bind view holders; without this,
        // findViewHolderForAdapterPosition gives null.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        tags.layout(0, 0, 1080, tags.measuredHeight)
        tags.findViewHolderForAdapterPosition(tag)!!.itemView.performClick()
        v.findViewById<View>(R.id.tv_search).performClick()
        // The replay's moving marker is the one whose object is a Gps point.
        return waitFor { markers().find { it.`object` is Gps } }
    }

    @Test
    fun truckMarkerShowsItsStateAndIsAskedAgainEvery5s() {
        start()
        val marker = truck()
        val data = (marker.`object` as VehicleStatusModel).data[0]
        assertEquals(LatLng(34.76787, 113.658457), marker.position)
        val icon = main.getMapMarkView(data)
        assertEquals(R.mipmap.veh_run_forward_outer, res(icon, R.id.image_main_part))
        assertEquals(R.mipmap.veh_run_forward_inner, res(icon, R.id.image_sub_part))
        assertEquals(225f, icon.findViewById<View>(R.id.image_main_part).rotation)
        // Each answer is a new model on the marker: the first two come at once, the next after 5 s.
        var shown = marker.`object`
        val changes = ArrayList<Long>()
        // shown starts as the first model, so changes records the second and third answers; the
        // wait allows up to 13 s for both.
        waitUntil(13000) {
            if (marker.`object` !== shown) { shown = marker.`object`; changes += System.currentTimeMillis() }
            changes.size == 2
        }
        // The gap from the second answer to the third has to be about 5 s; the 4000..9000 ms range
        // leaves room for the 50 ms looper steps and sleeps.
        assertTrue("${changes[1] - changes[0]} ms", changes[1] - changes[0] in 4000..9000)
        stop()
    }

    @Test
    fun tappingTheTruckShowsItsDetails() {
        start()
        val v = showDetails()
        assertEquals("豫A12345(07)", text(v, R.id.tv_id))
        assertEquals("49.0km/h", text(v, R.id.tv_speed))
        assertEquals("12345.67km", text(v, R.id.tv_mile))
        assertEquals("在线", text(v, R.id.tv_status))
        assertEquals("示范混凝土有限公司", text(v, R.id.tv_company))
        // The address arrives later than the other fields, from the geocoder, so the test waits
        // for the PlaceNames text.
        waitUntil { text(v, R.id.tv_address) == "路口34.76787,113.658457" }
        // Hidden after a reset has taken the truck's marker away.
        main.findViewById<View>(R.id.img_reset).performClick()
        (main.supportFragmentManager.findFragmentByTag("vehInfo") as VehInfoView).dismiss()
        // Runs the dismiss at once, so the fragment is gone before the lifecycle is stopped.
        main.supportFragmentManager.executePendingTransactions()
        stop()
    }

    @Test
    fun detailsShownWhileTheScreenIsRebuiltClose() {
        start()
        showDetails()
        // The details fragment must not come back after the activity is rebuilt, and a second
        // showDetails shows that the new map still answers taps.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("vehInfo"))
        showDetails()
        stop()
    }

    @Test
    fun alarmRippleOfTheReplayStopsWithTheScreen() {
        start()
        replay(showDetails(), 1) // "3h", which holds an alarm point
        val seek = main.findViewById<SeekBar>(R.id.seekBar)
        // Frames run only as the clock is moved, so the test's ripple (endless in the app) can't end by itself.
        ShadowChoreographer.setPaused(true)
        // Stepping the bar through every position passes the alarm point, which starts the ripple.
        for (i in 0..seek.max) seek.progress = i
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the first ValueAnimator field found on the activity; after stop() it must no
        // longer be started.
        val ripple = field(main, ValueAnimator::class.java) as ValueAnimator
        assertTrue(ripple.isStarted)
        stop()
        assertFalse(ripple.isStarted)
    }

    @Test
    fun trackSearchedFromTheDetailsIsReplayed() {
        start()
        val move = replay(showDetails(), 0) // "2h"
        // Reads the same fixture file the server answers from and keeps the points whose first
        // value is at least -110; that list is the expected track.
        val points = JsonParser().parse(File("stubs/server/fleet.json").readText()).asJsonObject["drivers"].asJsonArray[0]
            .asJsonObject["truck"].asJsonObject["points"].asJsonArray.map { it.asJsonArray }.filter { it[0].asInt >= -110 }
        val at = points.map { LatLng(it[1].asDouble, it[2].asDouble) }
        // Two markers sit on the first point and one on the tenth; sorting by latitude makes the
        // order of the overlay map irrelevant.
        assertEquals(listOf(at[0], at[0], at[9]), markers().map { it.position }.sortedByDescending { it.latitude })
        assertEquals(at, overlays().filterIsInstance<Polyline>().single().points)
        val seek = main.findViewById<SeekBar>(R.id.seekBar)
        // Ten track points give positions 0 through 9.
        assertEquals(9, seek.max)
        // A tap on the speed gives one point every 600 ms instead of 1000 ms.
        main.findViewById<View>(R.id.fl_speed).performClick()
        val status = main.findViewById<View>(R.id.img_status)
        status.performClick()
        val played = System.currentTimeMillis()
        waitUntil { seek.progress >= 5 }
        // Five steps at 600 ms take 3 s, against 5 s at 1000 ms, so finishing within 4500 ms shows
        // the faster speed.
        assertTrue(System.currentTimeMillis() - played < 4500)
        status.performClick()
        val p = seek.progress
        val paused = System.currentTimeMillis()
        // 800 ms is longer than one 600 ms step, so an unchanged progress shows that playback is
        // paused.
        waitUntil { System.currentTimeMillis() - paused > 800 }
        assertEquals(p, seek.progress)
        assertEquals(at[p], move.position)
        // As the map draws the info window: through the adapter set on it (3dmap 8.0.0's info window delegate).
        val window = (field(field(delegate, Class.forName("com.amap.api.mapcore.util.aj")), AMap.InfoWindowAdapter::class.java)
            as AMap.InfoWindowAdapter).getInfoWindow(move)
        assertEquals("速度:${points[p][3].asDouble}km/h", text(window, R.id.tv_2))
        waitUntil { text(window, R.id.tv_4) == "当前位置:路口${at[p].latitude},${at[p].longitude}" }
        // While the bar is being dragged, setting progress 8 moves the marker to the ninth point;
        // releasing it resumes playback to the end.
        val drag = shadowOf(seek).onSeekBarChangeListener
        drag.onStartTrackingTouch(seek)
        seek.progress = 8
        waitUntil { move.position == at[8] }
        drag.onStopTrackingTouch(seek)
        // At the last point the player rewinds and stops.
        waitUntil { seek.progress == 0 && move.position == at[0] }
        assertEquals(R.mipmap.stop, res(status, status.id))
        stop()
    }

    /**
     * pick opens the row's picker, shown as the child fragment tagged "1" of the details fragment,
     * sets the date (month 0 is January) and 08:05, confirms, then searches.
     */
    @Test
    fun rangesWithoutATrackAreRefused() {
        start()
        val v = showDetails()
        val info = main.supportFragmentManager.findFragmentByTag("vehInfo")!!
        fun pick(row: Int, day: Int) {
            v.findViewById<View>(row).performClick()
            val picker = waitFor { info.childFragmentManager.findFragmentByTag("1")?.view }
            picker.findViewById<DatePicker>(R.id.datePicker).updateDate(2020, 0, day)
            picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 8; minute = 5 }
            picker.findViewById<View>(R.id.tv_sure).performClick()
            v.findViewById<View>(R.id.tv_search).performClick()
        }
        // Only the end is changed at first, and the search is refused with the dialog that asks
        // for the end to come after the start.
        pick(R.id.lay_end, 2)
        assertEquals("2020-01-02 08:05", text(v, R.id.tv_endTime))
        assertEquals("结束时间应该大于开始时间!", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.content))
        // Moving the start one day earlier makes the range valid, but it holds no track, so a
        // toast reports that.
        pick(R.id.lay_start, 1)
        TestSupport.toastWith("暂无轨迹数据")
        stop()
    }

    @Test
    fun locationFixPlacesTheLocationMarker() {
        start()
        truck()
        // The permission is granted before the tap, so no request is made and locating starts at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val sensors = shadowOf(main.getSystemService(SensorManager::class.java))
        // A rotation vector sensor is added so the activity has one to register for; exactly one
        // listener is checked later.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        main.findViewById<View>(R.id.img_locate).performClick()
        val gps = shadowOf(main.getSystemService(LocationManager::class.java))
        fun fix(lat: Double, lng: Double) = gps.simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = lat; longitude = lng; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        fix(34.8, 113.7)
        val here = waitFor { markers().find { it.position == LatLng(34.8, 113.7) } }
        waitUntil(stepMs = 2500) { true } // the next fix comes after the 2 s interval
        fix(34.81, 113.71)
        waitUntil { here.position == LatLng(34.81, 113.71) }
        // Only the truck and the location marker exist, which shows the second position moved the
        // marker instead of adding one.
        assertEquals(2, markers().size)
        assertEquals(1, sensors.listeners.size)
        stop()
        // After destruction, no location or sensor listener may remain registered.
        assertEquals(listOf<Any>(), gps.locationUpdateListeners + sensors.listeners)
    }

    @Test
    fun locatingWithoutThePermissionIsRefused() {
        start()
        main.findViewById<View>(R.id.img_locate).performClick()
        val ask = waitFor { shadowOf(main).lastRequestedPermission }
        // The result is delivered by hand, because Robolectric does not answer a permission
        // request by itself.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestSupport.toastWith("未授权权限，无法完成定位!")
        stop()
    }

    @Test
    fun newerVersionOffersTheUpdateThatDownloads() {
        start()
        // The update popup opens on start; rootView reaches the dialog's whole content from its
        // version text.
        val popup = waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_version) }.rootView
        assertEquals("（V200）", text(popup, R.id.tv_version))
        popup.findViewById<View>(R.id.tv_update).performClick()
        val ask = waitFor { shadowOf(main).lastRequestedPermission }
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE), ask.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ask.requestedPermissions)
        // Permissions are granted and then the result is delivered, which lets the download run.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        val install = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent has to point at a downloaded file that is not empty.
        assertTrue(File(install.data!!.path!!).length() > 0)
        stop()
    }
}
