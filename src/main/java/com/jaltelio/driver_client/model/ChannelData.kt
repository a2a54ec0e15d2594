/*
 * Immutable value pairing a channel names string with a channel number.
 */
package com.jaltelio.driver_client.model

data class ChannelData(
    val channelNames: String,
    val channelNumber: Int
)
