/*
 * Holds metadata for one recorded audio/video file, with helpers that turn its compact time
 * strings and byte count into display text.
 */
package com.jaltelio.driver_client.model

import com.jaltelio.driver_client.utils.DataCleanManager
import java.text.SimpleDateFormat

data class VideoItem(
    var isPlaying: Boolean,
    var tag: Int, //标志位置
    val avType: Int, //所有音视频类型
    val beginTime: String, //开始时间
    val channelNo: Int, //通道
    val endTime: String, //结束时间
    val fileSize: Long, //文件大小
    val storageType: Int, //存储类型
    val streamType: Int //主次码流
) {

    //时间
    fun getTime(): String {
        //获取开始时间和结束时间
        val formatLast = SimpleDateFormat("yyyyMMddHHmmss")
        //开始时间
        val start = formatLast.parse("20" + beginTime)
        //结束时间
        val end = formatLast.parse("20" + endTime)
        //输出时间格式
        val format = SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
        //格式化时间
        val started = format.format(start)
        //格式化时间
        val finished = format.format(end)
        // Both times gain a "20" prefix to fit yyyyMMddHHmmss, so "240105083000" prints as
        // 2024.01.05 08:30:00; text that does not parse throws.
        return "$started——$finished"
    }

    //文件大小
    fun getSize(): String {
        // The raw byte count goes to DataCleanManager unchanged, and its text is returned as is.
        return DataCleanManager.getFormatSize(fileSize)
    }

}
