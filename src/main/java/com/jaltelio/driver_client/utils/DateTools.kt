package com.jaltelio.driver_client.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Times as the pickers write them, "yyyy-MM-dd HH:mm", and days as "yyyy-MM-dd".
 */
object DateTools {

    private const val MINUTE_FORMAT = "yyyy-MM-dd HH:mm"

    fun getCurrentTime(): String = SimpleDateFormat(MINUTE_FORMAT).format(Date())

    fun getCurrentTimeYmd(): String = DateUtils.getTime2(Date())

    fun getYesterdayYmd(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        return DateUtils.getTime2(calendar.time)
    }

    /**
     * The time the given hours before [time]; both in "yyyy-MM-dd HH:mm".
     */
    fun getBeforeTimeH(time: String, hours: Int): String {
        val format = SimpleDateFormat(MINUTE_FORMAT)
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(time)
        calendar.add(Calendar.HOUR_OF_DAY, -hours)
        return format.format(calendar.time)
    }
}
