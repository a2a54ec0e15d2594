/*
 * Gson body of the version check: the server's version string, its change notes and the address of
 * the APK to download.
 */
package com.jaltelio.driver_client.model

import com.google.gson.annotations.SerializedName

data class NetVersionModel(
    val code: Int,
    val data: DataBean,
    val msg: String,
    @SerializedName("success") val isSuccess: Boolean
) {
    data class DataBean(
        val version: String,
        val content: String,
        val apkUrl: String
    )
}
