/*
 * Wraps a result: status code, message, success flag and one DataInfo payload.
 */
package com.jaltelio.driver_client.model

data class VehicleInfoModel(
    val code: Int,
    val data: DataInfo,
    val msg: String,
    val success: Boolean
)
