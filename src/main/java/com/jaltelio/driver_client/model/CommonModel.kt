/*
 * Gson body of a reply that carries no data: a status code, a message and a success flag mapped
 * from the JSON key success.
 */
package com.jaltelio.driver_client.model

import com.google.gson.annotations.SerializedName

data class CommonModel(
    val code: Int,
    val msg: String,
    @SerializedName("success") val isSuccess: Boolean
)
