/*
 * Holds one coordinate pair, keeping latitude and longitude as unparsed strings.
 */
package com.jaltelio.driver_client.model

data class Point(
    val lat: String,
    val lng: String
)
