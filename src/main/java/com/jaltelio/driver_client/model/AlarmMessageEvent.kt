/*
 * Event object carrying one mutable type string and nothing else.
 */
package com.jaltelio.driver_client.model

class AlarmMessageEvent(var type: String)
