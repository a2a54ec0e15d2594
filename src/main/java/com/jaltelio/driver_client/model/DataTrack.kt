/*
 * Pairs a list of GPS entries with one PointTrack value.
 */
package com.jaltelio.driver_client.model

data class DataTrack(
    val gpsList: List<Gps>,
    val point: PointTrack
)
