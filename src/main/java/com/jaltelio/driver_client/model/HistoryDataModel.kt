/*
 * Carries a list of VideoItem entries together with an item count and a serial number.
 */
package com.jaltelio.driver_client.model

data class HistoryDataModel(val itemCount: Int, val items: List<VideoItem>, val serialNo: Int)
