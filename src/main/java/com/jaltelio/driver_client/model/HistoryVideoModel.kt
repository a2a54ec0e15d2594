package com.jaltelio.driver_client.model

/**
 * 历史视频数据
 */
data class HistoryVideoModel(val code: Int, val data: String?, val msg: String)
