/*
 * Formats dates as strings and compares pairs of date strings. Each compare parses both strings
 * with one pattern and checks that start's epoch millis is strictly below end's. The numbered
 * variants differ only in pattern: seconds, date only, and minutes. isOnLine checks whether an
 * epoch-millis string is under five minutes old.
 */
package com.jaltelio.driver_client.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    fun getTime(date: Date): String {
        //可以方便地修改日期格式
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(date)
    }

    @Throws(ParseException::class)
    fun isStartSmallerThanEnd(start: String, end: String): Boolean {
        // A new formatter is built on every call, using the default locale and time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val startUtilData = sdf.parse(start)
        val startTime = startUtilData.time
        val endUtilData = sdf.parse(end)
        val endTime = endUtilData.time
        // Equal times give a diff of 0, so the result is false; only a strictly earlier start
        // returns true.
        val diff = startTime - endTime
        return diff < 0
    }

    fun getTime2(date: Date): String {
        //可以方便地修改日期格式
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        return dateFormat.format(date)
    }

    @Throws(ParseException::class)
    fun isStartSmallerThanEnd2(start: String, end: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd")

        val startUtilData = sdf.parse(start)
        val startTime = startUtilData.time
        val endUtilData = sdf.parse(end)
        val endTime = endUtilData.time
        val diff = startTime - endTime
        return diff < 0
    }

    fun isStartSmallerThanEnd3(start: String, end: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")

        // parse throws ParseException on text that does not match the pattern, even though this
        // variant declares no @Throws.
        val startUtilData = sdf.parse(start)
        val startTime = startUtilData.time
        val endUtilData = sdf.parse(end)
        val endTime = endUtilData.time
        val diff = startTime - endTime
        return diff < 0
    }

    //在线和离线状态
    fun isOnLine(netTime: String): Boolean {
        val date = Date(System.currentTimeMillis())
        val currentTime = date.time
        // toLong throws NumberFormatException on a non-numeric string.
        val netTimeLong = netTime.toLong()
        val scTime = currentTime - netTimeLong
        // The limit is 300,000 ms. A timestamp 299,999 ms old counts as online, while one exactly
        // 300,000 ms old is offline. A future timestamp gives a negative difference and counts as
        // online.
        return scTime < (5 * 60 * 1000)//5分钟判断在线，小于=在线，大于=离线
    }
}
