package com.jaltelio.driver_client.model

/**
 * 提示
 */
class UnReadMessageEvent
