/*
 * Listens to the rotation-vector sensor between registerSensorListener and
 * unRegisterSensorListener. On each reading it turns the marker given to setCurrentMarker to the
 * device heading, adjusted for screen rotation. With no marker set, readings are computed and
 * dropped. On a device without the sensor, nothing is registered.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.WindowManager
import com.amap.api.maps.model.Marker

/**
 * Turns the location marker with the phone's heading, read from the rotation-vector sensor.
 */
class SensorEventHelper(private val context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Reused on every reading, so the sensor callback allocates no arrays.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    private var marker: Marker? = null

    fun registerSensorListener() {
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun unRegisterSensorListener() {
        sensorManager.unregisterListener(this)
    }

    fun setCurrentMarker(marker: Marker?) {
        this.marker = marker
    }

    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        // orientation[0] is the azimuth in radians, from -π to π, with 0 at north.
        SensorManager.getOrientation(rotationMatrix, orientation)
        @Suppress("DEPRECATION")
        val screenRotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation * 90
        // Heading in degrees clockwise from north; the map turns markers counter-clockwise.
        val heading = Math.toDegrees(orientation[0].toDouble()).toFloat() + screenRotation
        // Example: azimuth -30° gives heading -30; in Kotlin -30 % 360 is -30, 360 - (-30) = 390,
        // and % 360 brings it to 30. A heading of 90 gives 270.
        marker?.rotateAngle = (360f - heading % 360f) % 360f
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
