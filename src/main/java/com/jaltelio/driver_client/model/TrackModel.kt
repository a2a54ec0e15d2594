/*
 * Wraps a result: status code, message, success flag and a DataTrack payload.
 */
package com.jaltelio.driver_client.model

data class TrackModel(
    val code: Int,
    val data: DataTrack,
    val msg: String,
    val success: Boolean
)
