package com.jaltelio.driver_client.model

/**
 * 位置信息
 *
 */
data class PointInfo(
    val lat: String,
    val lng: String
)
