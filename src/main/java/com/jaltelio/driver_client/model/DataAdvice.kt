/*
 * Holds one advice or banner record as immutable values, with equality, copy and toString
 * generated from all fifteen properties.
 */
package com.jaltelio.driver_client.model

import java.io.Serializable

/**
 * Serializing an instance fails if content or updateTime holds a value that is not itself
 * Serializable.
 */
data class DataAdvice(
    val appType: String,
    val bannerJumpUrl: String,
    val bannerUrl: String,
    val businessType: String,
    val content: Any,
    val createName: String,
    val createTime: String,
    val endTime: String,
    val id: String,
    val jumpType: String,
    val levelType: String,
    val startTime: String,
    val state: String,
    val title: String,
    val updateTime: Any
) : Serializable
