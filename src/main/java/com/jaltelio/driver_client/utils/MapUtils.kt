/*
 * Holds map helpers: copying a bundled asset into app storage for use as a map style file, turning
 * two coordinates into a rotation angle, and loading a fixed set of arrow icons. getAngle depends
 * on getSlope, which signals a north–south line with Double.MAX_VALUE instead of dividing by zero.
 */
package com.jaltelio.driver_client.utils

import android.content.Context
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.jaltelio.driver_client.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object MapUtils {

    /**
     * 设置地图样式文件
     * 将Assets目录下的文件写入到应用的files目录中
     */
    fun setMapCustomFile(context: Context, path: String): String {
        var outputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        var filesDirectory: String? = null
        try {
            inputStream = context.assets.open(path)
            // The buffer size comes from available(), and the asset is read in a single read call.
            val bytes = ByteArray(inputStream.available())
            inputStream!!.read(bytes)
            filesDirectory = context.filesDir.absolutePath
            val customFile = File("$filesDirectory/$path")
            // Any earlier copy is deleted first, so each call rewrites the file from the asset.
            if (customFile.exists()) {
                customFile.delete()
            }
            customFile.createNewFile()
            outputStream = FileOutputStream(customFile)
            outputStream.write(bytes)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Both streams are closed even after a failed copy; the null checks cover failures
            // before either stream was opened.
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The returned path is filesDir joined with the asset path, e.g. asset "style.data" gives
        // "<filesDir>/style.data".
        return "$filesDirectory/$path"
    }

    /**
     * Slope is latitude change over longitude change in degrees; equal longitudes return
     * Double.MAX_VALUE as a marker.
     */
    private fun getSlope(fromPoint: LatLng, toPoint: LatLng): Double {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude)
    }

    /**
     * Worked values from (0,0): to (1,0) gives 0, to (-1,0) gives 180, to (0,1) gives slope 0 and
     * -90, to (0,-1) gives 90, to (1,1) gives atan 45° so 45-90 = -45. Identical points take the
     * first branch and give 180.
     */
    fun getAngle(fromPoint: LatLng, toPoint: LatLng): Float {
        var slope = getSlope(fromPoint, toPoint)
        if(slope == Double.MAX_VALUE){
            return if (toPoint.latitude <= fromPoint.latitude) {
                180F
            } else {
                0F
            }
        }
        var f = 0.0f
        // Heading west, 180 is added to move atan's (-90, 90) result into the other half-turn.
        if (toPoint.longitude < fromPoint.longitude) {
            f = 180.0f
        }
        val atan = Math.atan(slope)
        return (180 * (atan / Math.PI) + f - 90).toFloat()
    }

    /**
     * Always returns a new list of nine descriptors, in order arrow_alarm1 to arrow_alarm9.
     */
    fun getIcons(): ArrayList<BitmapDescriptor>? {
        val icons = ArrayList<BitmapDescriptor>()
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm1))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm2))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm3))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm4))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm5))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm6))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm7))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm8))
        icons.add(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_alarm9))
        return icons
    }

}
