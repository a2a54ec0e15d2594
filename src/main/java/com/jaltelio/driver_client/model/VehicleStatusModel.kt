/*
 * Same envelope shape, except that the payload is a list of Data entries.
 */
package com.jaltelio.driver_client.model

data class VehicleStatusModel(
    val code: Int,
    val data: List<Data>,
    val msg: String,
    val success: Boolean
)
