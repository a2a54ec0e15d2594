/*
 * Response wrapper with an integer code, one ChannelData, message and success flag.
 */
package com.jaltelio.driver_client.model

data class ChannelModel(
    val code: Int,
    val data: ChannelData,
    val msg: String,
    val success: Boolean
)
