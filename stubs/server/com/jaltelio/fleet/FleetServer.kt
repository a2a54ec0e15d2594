// Stand-in for the fleet service behind ApiHelper and VideoApiHelper (the driver app's server, which
// also commands the trucks' camera devices): an HTTP server on 127.0.0.1 (okhttp's MockWebServer)
// that computes every answer from the request and the data file stubs/server/fleet.json. Times in
// the data are minute offsets from now; password changes and video states live in memory.
package com.jaltelio.fleet

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class FleetServer private constructor(data: JsonObject) {

    private class Pt(val t: Long, val lat: Double, val lng: Double, val speed: Double, val dir: Int,
                     val drum: Int, val acc: Int, val alarm: Int, var mileage: Double = 0.0)

    private val server = MockWebServer()
    private val gson = Gson()
    private val drivers = data.getAsJsonArray("drivers").map { it.asJsonObject }
    private val banners = data.getAsJsonArray("banners").map { it.asJsonObject }
    private val version = data.getAsJsonObject("version")
    val live = HashMap<String, Boolean>()
    val playback = HashMap<String, String>()
    private var serialNo = 0

    val url: String get() = "http://127.0.0.1:${server.port}"

    fun shutdown() = server.shutdown()

    companion object {
        private const val TIME = "yyyy-MM-dd HH:mm:ss"
        private const val SEGMENT_TIME = "yyMMddHHmmss"
        private val DRUM = mapOf(1 to "正转", 0 to "停转", -1 to "反转")
        private val COMPASS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")

        fun start(): FleetServer {
            Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
            val file = File(System.getProperty("fleet.data", "stubs/server/fleet.json"))
            val fleet = FleetServer(Gson().fromJson(file.readText(), JsonObject::class.java))
            fleet.server.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = fleet.answer(request)
            })
            fleet.server.start(InetAddress.getByName("127.0.0.1"), 0)
            return fleet
        }
    }

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val u = request.requestUrl
        val path = u.encodedPath()
        val p = HashMap<String, String>()
        u.queryParameterNames().forEach { p[it] = u.queryParameter(it) ?: "" }
        val body = request.body.readUtf8()
        if (body.startsWith("{")) {
            gson.fromJson(body, JsonObject::class.java).entrySet().forEach { p[it.key] = it.value.asString }
        } else {
            body.split("&").filter { "=" in it }.forEach {
                val (k, v) = it.split("=", limit = 2)
                p[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
            }
        }
        when {
            path.startsWith("/files/") -> return file(path.removePrefix("/files/"))
            path == "/login" -> return login(p)
            path.endsWith("/businessBannerConfigOs/list") -> return banners(p)
            path == "/appUpdate/getAndroidVersion" -> return version(null)
            path == "/veh/appUpdate/getVersion" -> return version(p)
        }
        val driver = drivers.find { it.s("token") == request.getHeader("token") }
            ?: return reply(1, "登录已失效，请重新登录", false)
        val truck = driver.getAsJsonObject("truck")
        val now = System.currentTimeMillis() / 60000 * 60000
        return when (path) {
            "/specificAreaData/info" -> ok(info(truck, now))
            "/specificAreaData/monitorVehicleInfo" -> ok(listOf(status(truck, now)))
            "/specificAreaData/vehicleTrack" -> track(truck, now, p)
            "/listAlarmVehicle/page" -> alarms(truck, now, p)
            "/editPwd" -> when {
                p["oldPwd"] != driver.s("password") -> reply(1, "原密码错误", false)
                p["newPwd"].isNullOrEmpty() -> reply(1, "新密码不能为空", false)
                else -> { driver.addProperty("password", p["newPwd"]); ok(null, "修改成功") }
            }
            "/vehicle/getChannelNames" ->
                if (p["deviceNo"] != truck.s("deviceNo")) reply(1, "设备不存在", false)
                else ok(mapOf("channelNames" to truck.s("channelNames"), "channelNumber" to truck.i("channelNumber")))
            else -> if (path.startsWith("/video/")) video(path.split("/").drop(2), p, truck, now)
                    else MockResponse().setResponseCode(404)
        }
    }

    private fun reply(code: Any, msg: String, success: Boolean, data: Any? = null): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(gson.toJson(mapOf("code" to code, "msg" to msg, "success" to success, "data" to data)))

    private fun ok(data: Any?, msg: String = "操作成功") = reply(0, msg, true, data)

    // Device commands answer code "0" on success, as the video screens read it.
    private fun cmd(success: Boolean, msg: String, data: Any? = null) = reply(if (success) "0" else "1", msg, success, data)

    private fun login(p: Map<String, String>): MockResponse {
        val d = drivers.find { it.s("loginName") == p["loginName"] }
        if (d == null || d.s("password") != p["password"]) return reply(1, "用户名或密码错误", false)
        val truck = d.getAsJsonObject("truck")
        return ok(mapOf("token" to d.s("token"), "plateNo" to truck.s("plateNo"),
            "enterpriseName" to truck.s("enterpriseName"), "alias" to d.s("alias")), "登录成功")
    }

    private fun banners(p: Map<String, String>): MockResponse {
        val list = banners.filter { b -> listOf("appType", "state", "businessType").all { p[it] == null || p[it] == b.s(it) } }
            .map { b ->
                b.deepCopy().apply {
                    addProperty("bannerUrl", "$url/files/${b.s("image")}")
                    addProperty("bannerJumpUrl", "$url/files/${b.s("page")}")
                }
            }
        return reply("0", "操作成功", true, list)
    }

    // The bodiless call gives the version code, the JSON-body one (type, project) the version name.
    private fun version(p: Map<String, String>?): MockResponse {
        if (p != null && (p["type"] != version.s("type") || p["project"] != version.s("project"))) {
            return reply(1, "暂无版本信息", false)
        }
        return ok(mapOf("version" to version.s(if (p == null) "code" else "name"),
            "content" to version.s("content"), "apkUrl" to "$url/files/${version.s("apk")}"))
    }

    private fun file(name: String): MockResponse {
        val banner = banners.find { it.s("image") == name || it.s("page") == name }
        val out = ByteArrayOutputStream()
        val type = when {
            name == version.s("apk") -> {
                ZipOutputStream(out).use { it.putNextEntry(ZipEntry("version.txt")); it.write(version.s("name").toByteArray()) }
                "application/vnd.android.package-archive"
            }
            banner != null && name == banner.s("image") -> {
                val img = BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB)
                img.setRGB(0, 0, 90, 160, IntArray(90 * 160) { Integer.decode(banner.s("color")) }, 0, 90)
                ImageIO.write(img, "png", out)
                "image/png"
            }
            banner != null -> {
                out.write("<html><body><h3>${banner.s("title")}</h3><p>${banner.s("content")}</p></body></html>".toByteArray())
                "text/html; charset=utf-8"
            }
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(out.toByteArray()))
    }

    // The truck's points, oldest first; the data's odometer reading belongs to the newest one.
    private fun points(truck: JsonObject, now: Long): List<Pt> {
        val ps = truck.getAsJsonArray("points").map { it.asJsonArray }.sortedBy { it[0].asInt }.map {
            Pt(now + it[0].asLong * 60000, it[1].asDouble, it[2].asDouble, it[3].asDouble, it[4].asInt,
                it[5].asInt, it[6].asInt, it[7].asInt)
        }
        var m = truck["mileage"].asDouble
        for (i in ps.indices.reversed()) {
            ps[i].mileage = m
            if (i > 0) m -= km(ps[i - 1], ps[i])
        }
        return ps
    }

    private fun km(a: Pt, b: Pt): Double {
        val r = Math.PI / 180
        val h = sin((b.lat - a.lat) * r / 2).let { it * it } +
                cos(a.lat * r) * cos(b.lat * r) * sin((b.lng - a.lng) * r / 2).let { it * it }
        return 2 * 6371 * asin(sqrt(h))
    }

    // How long the newest points have kept a state, up to now.
    private fun since(ps: List<Pt>, now: Long, same: (Pt) -> Boolean): String {
        val from = ps.takeLastWhile(same).firstOrNull()?.t ?: return ""
        val m = (now - from) / 60000
        return if (m >= 60) "${m / 60}小时${m % 60}分钟" else "${m}分钟"
    }

    private fun fmt(t: Long, pattern: String = TIME) = SimpleDateFormat(pattern, Locale.ROOT).format(Date(t))

    private fun parse(s: String?, pattern: String = TIME) =
        runCatching { SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }.parse(s).time }.getOrNull()

    private fun km2(v: Double) = String.format(Locale.ROOT, "%.2f", v)

    private fun truckFields(truck: JsonObject, last: Pt) = mapOf("deviceNo" to truck.s("deviceNo"),
        "enterpriseName" to truck.s("enterpriseName"), "plateNo" to truck.s("plateNo"), "selfNo" to truck.s("selfNo"),
        "vehicleId" to truck.i("vehicleId"), "lastReceiveTime" to last.t, "alarmStatus" to last.alarm,
        "point" to mapOf("lat" to "${last.lat}", "lng" to "${last.lng}"))

    private fun online(last: Pt, now: Long) = if (now - last.t <= 10 * 60000) 1 else 0

    private fun status(truck: JsonObject, now: Long): Map<String, Any?> {
        val last = points(truck, now).last()
        return truckFields(truck, last) + mapOf("acc" to last.acc, "direction" to last.dir.toDouble(),
            "drumStatus" to last.drum, "isHalt" to truck.i("halt"), "location" to 1, "onLineFlag" to online(last, now),
            "speed" to last.speed, "type" to truck.i("vehicleType"), "vehicleType" to truck.i("vehicleType"))
    }

    private fun info(truck: JsonObject, now: Long): Map<String, Any?> {
        val ps = points(truck, now)
        val last = ps.last()
        val online = online(last, now)
        val end = truck.s("serviceEndDate")
        return truckFields(truck, last) + mapOf("address" to truck.s("address"),
            "alarmStatusStr" to if (last.alarm > 0) "报警" else "正常", "deviceServiceEndDate" to end,
            "serviceStatus" to if (end >= fmt(now, "yyyy-MM-dd")) "服务中" else "已到期",
            "drumStatus" to DRUM[last.drum], "duration" to since(ps, now) { it.drum == last.drum },
            "mileage" to km2(last.mileage), "onLine" to if (online == 1) "在线" else "离线", "onLineFlag" to "$online",
            "speed" to "${last.speed}", "stopTime" to if (last.speed > 0) "" else since(ps, now) { it.speed == 0.0 },
            "vehicleType" to truck.s("vehicleTypeName"), "isEnableVideo" to if (truck.i("channelNumber") > 0) "1" else "0",
            "oilPercentage" to truck.s("oilPercentage"), "remainingOil" to truck.s("remainingOil"),
            "loadInstall" to truck.i("loadInstall"), "loadWeight" to truck.s("loadWeight"))
    }

    private fun track(truck: JsonObject, now: Long, p: Map<String, String>): MockResponse {
        val start = parse(p["startTime"])
        val end = parse(p["endTime"])
        if (start == null || end == null || start > end) return reply(1, "查询时间有误", false)
        val ps = points(truck, now)
        val inRange = ps.filter { it.t in start..end }
        val gpsList = inRange.map {
            mapOf("acc" to it.acc, "alarmStatus" to it.alarm, "direction" to it.dir, "drumStatus" to DRUM[it.drum],
                "enterpriseName" to truck.s("enterpriseName"), "gpsTime" to fmt(it.t), "lat" to "${it.lat}",
                "lng" to "${it.lng}", "location" to 1, "plateNo" to truck.s("plateNo"), "selfNo" to truck.s("selfNo"),
                "mileage" to km2(it.mileage), "directionStr" to COMPASS[(it.dir + 22) / 45 % 8], "speed" to it.speed,
                "vehicleType" to truck.i("vehicleType"), "flag" to 0, "oilPercentage" to truck.s("oilPercentage"))
        }
        val centre = inRange.lastOrNull() ?: ps.last()
        return ok(mapOf("gpsList" to gpsList, "point" to mapOf("lat" to "${centre.lat}", "lng" to "${centre.lng}")))
    }

    // Records are [type, minute, overSpeed, seconds, address], newest first.
    private fun alarms(truck: JsonObject, now: Long, p: Map<String, String>): MockResponse {
        val size = p["pageSize"]?.toIntOrNull() ?: 20
        val page = p["pageNumber"]?.toIntOrNull() ?: 1
        if (size < 1 || page < 1) return reply(1, "分页参数有误", false)
        val all = truck.getAsJsonArray("alarms").map { it.asJsonArray }.sortedByDescending { it[1].asInt }
        val records = all.drop((page - 1) * size).take(size).map {
            mapOf("type" to it[0].asString, "beginTime" to fmt(now + it[1].asLong * 60000), "overSpeed" to it[2].asString,
                "duration" to "${it[3].asInt / 60}分${it[3].asInt % 60}秒", "address" to it[4].asString,
                "plateNo" to truck.s("plateNo"))
        }
        return ok(mapOf("records" to records, "total" to all.size, "current" to page, "size" to size))
    }

    // video/start|stop/{deviceNo}/{channel}, video/stop?deviceNo&channelNo, video/{command}/{deviceNo}?channelNo...
    private fun video(seg: List<String>, p: Map<String, String>, truck: JsonObject, now: Long): MockResponse {
        val dev = seg.getOrNull(1) ?: p["deviceNo"]
        val ch = seg.getOrNull(2) ?: p["channelNo"]
        if (dev != truck.s("deviceNo")) return cmd(false, "设备不存在")
        if (ch?.toIntOrNull() !in 1..truck.i("channelNumber")) return cmd(false, "通道不存在")
        val key = "$dev-$ch"
        return when (seg[0]) {
            "start" -> { live[key] = true; cmd(true, "已开始实时视频") }
            "stop" -> { live[key] = false; cmd(true, "已停止实时视频") }
            "hisQuery" -> {
                val begin = parse(p["beginTimeStr"])
                val end = parse(p["endTimeStr"])
                if (begin == null || end == null) return cmd(false, "查询时间有误")
                // Segments are [channel, minute, length in minutes, file size].
                val items = truck.getAsJsonArray("segments").map { it.asJsonArray }.filter { it[0].asString == ch }
                    .map { Triple(it, now + it[1].asLong * 60000, now + (it[1].asLong + it[2].asLong) * 60000) }
                    .filter { (_, b, e) -> b <= end && e >= begin }.sortedBy { it.second }
                    .map { (a, b, e) ->
                        mapOf("avType" to 0, "beginTime" to fmt(b, SEGMENT_TIME), "channelNo" to a[0].asInt,
                            "endTime" to fmt(e, SEGMENT_TIME), "fileSize" to a[3].asLong, "storageType" to 0, "streamType" to 0)
                    }
                cmd(true, "查询成功", gson.toJson(mapOf("itemCount" to items.size, "items" to items, "serialNo" to ++serialNo)))
            }
            "avHisStart" -> {
                val begin = parse(p["beginTime"], SEGMENT_TIME)
                val end = parse(p["endTime"], SEGMENT_TIME)
                if (begin == null || end == null || begin >= end) return cmd(false, "回放时间有误")
                playback[key] = "playing"
                cmd(true, "已开始回放")
            }
            "avHisPause", "avHisPlay" -> {
                if (playback[key] == null) return cmd(false, "请先开始回放")
                val pause = seg[0] == "avHisPause"
                playback[key] = if (pause) "paused" else "playing"
                cmd(true, if (pause) "已暂停回放" else "已继续回放")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun JsonObject.s(key: String): String = get(key).asString
    private fun JsonObject.i(key: String): Int = get(key).asInt
}
