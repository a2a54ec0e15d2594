/*
 * Gson body of an alarm list. Each record gives its type, which may be null, plus start time,
 * over-speed value, duration and address, all as strings.
 */
package com.jaltelio.driver_client.model

import com.google.gson.annotations.SerializedName

data class VehicleAlarmModel(
    val code: Int,
    val data: DataBean,
    val msg: String,
    @SerializedName("success") val isSuccess: Boolean
) {
    data class DataBean(val records: List<RecordsBean>) {
        data class RecordsBean(
            val type: String?,
            val beginTime: String,
            val overSpeed: String,
            val duration: String,
            val address: String
        )
    }
}
