package com.jaltelio.driver_client.utils

/**
 * Sorts the truck's last report by age, for Data.getMarkerType.
 */
object UpdateTimeUtils {

    /** Silent this long: counted as offline. */
    private const val OFFLINE_AFTER_MS = 24 * 60 * 60 * 1000L

    /** Silent this long, but less than a day: stopped with ACC off (the device reports rarely). */
    private const val ACC_OFF_AFTER_MS = 10 * 60 * 1000L

    private const val OFFLINE = 100
    private const val STOPPED_ACC_OFF = 200
    private const val FRESH = 0

    fun comparison(lastReceiveTime: Long): Int {
        val age = System.currentTimeMillis() - lastReceiveTime
        return when {
            age > OFFLINE_AFTER_MS -> OFFLINE
            age > ACC_OFF_AFTER_MS -> STOPPED_ACC_OFF
            else -> FRESH
        }
    }
}
