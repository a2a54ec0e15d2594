/*
 * Plain JUnit checks of helpers that run without Android: marker type choice for live status
 * (Data) and track points (Gps), range order of date-time texts, size formatting, heading angles,
 * video segment times, error sorting and number checks. live and track build models in which only
 * the inputs under test change from a neutral baseline.
 */
package com.jaltelio.driver_client

import com.amap.api.maps.model.LatLng
import com.google.gson.JsonParseException
import com.jaltelio.company_client.data.network.exception.ErrorStatus
import com.jaltelio.company_client.data.network.exception.ExceptionHandler
import com.jaltelio.driver_client.model.Data
import com.jaltelio.driver_client.model.Gps
import com.jaltelio.driver_client.model.Point
import com.jaltelio.driver_client.model.VideoItem
import com.jaltelio.driver_client.utils.DataCleanManager
import com.jaltelio.driver_client.utils.DateUtils
import com.jaltelio.driver_client.utils.MapUtils
import com.jaltelio.driver_client.utils.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ConnectException
import java.text.ParseException

/** The rules the jobs rest on that touch no Android class. */
class RulesTest {

    /**
     * Baseline: power on, online, last report 9 minutes ago, located, not moving, drum 0, which
     * gives type 7.
     */
    private fun live(halt: Int = 0, online: Int = 1, ageMin: Long = 9, location: Int = 1, speed: Double = 0.0, drum: Int = 0, acc: Int = 1) =
        Data(acc, 0, "013800138001", 0.0, drum, "", halt, System.currentTimeMillis() - ageMin * 60000, location,
            online, "豫A12345", Point("0", "0"), "", speed, 0, 1, 0).getMarkerType()

    @Test fun liveMarkerByPowerOnlineReportAgeSignalSpeedAndDrum() {
        // Halted and offline gives 0 and offline alone gives 1. A report 1500 minutes old is
        // treated like offline. An age of 11 minutes gives 10 while 9 gives 7, so the age limit
        // lies between them.
        assertEquals(0, live(halt = 1, online = 0))
        assertEquals(1, live(online = 0))
        assertEquals(1, live(ageMin = 25 * 60))
        assertEquals(10, live(ageMin = 11))
        assertEquals(11, live(location = 0))
        // When moving, drum values -1, 0 and 1 give 6, 5 and 4; when stopped they give 9, 7 and 8;
        // drum 2 gives -1.
        assertEquals(listOf(6, 5, 4), listOf(-1, 0, 1).map { live(speed = 30.0, drum = it) })
        assertEquals(listOf(9, 7, 8), listOf(-1, 0, 1).map { live(drum = it) })
        assertEquals(10, live(acc = 0))
        assertEquals(-1, live(drum = 2))
    }

    /**
     * Baseline: no alarm, located, not moving, drum text "停转", power on, which gives 7.
     */
    private fun track(alarm: Int = 0, location: Int = 1, speed: Double = 0.0, drum: String = "停转", acc: Int = 1) =
        Gps(acc, alarm, 0, drum, "", "", "0", "0", location, "", "", "", "", speed, 0, 0, "").getTrackMarkerType()

    @Test fun trackMarkerByAlarmSignalSpeedAndDrum() {
        // An alarm wins over a lost signal and gives 3, and alarm -1 gives -1.
        assertEquals(3, track(alarm = 1, location = 0))
        assertEquals(-1, track(alarm = -1))
        assertEquals(11, track(location = 0))
        // Drum texts map in a different order than live drum numbers; an unknown text gives -1
        // whether moving or not.
        assertEquals(listOf(5, 4, 6, -1), listOf("", "正转", "反转", "?").map { track(speed = 30.0, drum = it) })
        assertEquals(listOf(7, 8, 9, -1), listOf("停转", "正转", "反转", "?").map { track(drum = it) })
        // With power off and an empty drum text, the type is 10.
        assertEquals(10, track(drum = "", acc = 0))
    }

    @Test fun rangeStartMustBeBeforeEnd() {
        // Texts one minute apart across midnight count as ordered, equal texts do not, and a text
        // without a time throws ParseException.
        assertTrue(DateUtils.isStartSmallerThanEnd3("2024-05-01 23:59", "2024-05-02 00:00"))
        assertFalse(DateUtils.isStartSmallerThanEnd3("2024-05-01 10:00", "2024-05-01 10:00"))
        assertThrows(ParseException::class.java) { DateUtils.isStartSmallerThanEnd3("2024-05-01", "2024-05-01 10:00") }
    }

    @Test fun sizeInWholeUnits() {
        // Sizes are floored to whole units: 1023 bytes reads 0K, 2^20-1 reads 1023.00K and not 1M,
        // 5,000,000 reads 4.00M, 2^40-1 reads 1023.00GB and 2^40 reads 1.00TB.
        assertEquals(listOf("0K", "1023.00K", "4.00M", "1023.00GB", "1.00TB"),
            listOf(1023L, (1L shl 20) - 1, 5_000_000L, (1L shl 40) - 1, 1L shl 40).map(DataCleanManager::getFormatSize))
    }

    @Test fun headingCountsCounterclockwiseFromNorth() {
        // From (30, 114): due north gives 0, the same point 180, north-east -45, north-west 45 and
        // west 90.
        fun to(lat: Double, lng: Double) = MapUtils.getAngle(LatLng(30.0, 114.0), LatLng(lat, lng))
        assertEquals(listOf(0f, 180f, -45f, 45f, 90f),
            listOf(to(31.0, 114.0), to(30.0, 114.0), to(31.0, 115.0), to(31.0, 113.0), to(30.0, 113.0)))
    }

    @Test fun segmentTimeShowsBothEnds() {
        // Start and end texts are read as yyMMddHHmmss and joined with "——"; a four-digit start
        // throws ParseException.
        assertEquals("2024.05.01 10:00:00——2024.05.01 10:30:15",
            VideoItem(false, 0, 0, "240501100000", 1, "240501103015", 0, 0, 0).getTime())
        assertThrows(ParseException::class.java) { VideoItem(false, 0, 0, "2405", 1, "", 0, 0, 0).getTime() }
    }

    @Test fun errorSortedIntoNetworkParseOrClient() {
        // The pair is built left to right, so errorCode is read after handleException has set it.
        fun handled(e: Throwable) = ExceptionHandler.handleException(e) to ExceptionHandler.errorCode
        assertEquals("网络连接异常" to ErrorStatus.NETWORK_ERROR, handled(ConnectException()))
        assertEquals("数据解析异常" to ErrorStatus.SERVER_ERROR, handled(JsonParseException("")))
        assertEquals("客户端参数错误" to ErrorStatus.CLIENT_ERROR, handled(IllegalArgumentException()))
        assertEquals("请求失败，请稍后重试" to ErrorStatus.UNKNOWN_ERROR, handled(RuntimeException()))
    }

    @Test fun numberWithOptionalFraction() {
        // A leading minus and a fraction are allowed, but a trailing point with no digits is not.
        assertEquals(listOf(true, true, true, false, false), listOf("7", "-12.5", "30", "1a2", "1.").map(StringUtils::isNumeric))
    }
}
