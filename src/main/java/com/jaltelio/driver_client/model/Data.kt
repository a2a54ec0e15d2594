/*
 * Vehicle status record; getMarkerType maps halt, online, receive-time comparison, location,
 * speed, drum and ACC fields to an integer marker code, checking them in a fixed priority so
 * earlier conditions win.
 */
package com.jaltelio.driver_client.model

import com.jaltelio.driver_client.utils.UpdateTimeUtils

data class Data(
    val acc: Int,
    val alarmStatus: Int,
    val deviceNo: String,
    val direction: Double,
    val drumStatus: Int,
    val enterpriseName: String,
    val isHalt: Int,
    val lastReceiveTime: Long,
    val location: Int,
    val onLineFlag: Int,
    val plateNo: String,
    val point: Point,
    val selfNo: String,
    val speed: Double,
    val type: Int,
    val vehicleId: Int,
    val vehicleType: Int
){
    // 根据断电、离线、更新时间、信号、速度和罐体状态返回标记类型
    fun getMarkerType():Int{
        // A halted vehicle returns 0 even when it is also offline or stale.
        if (isPowerOFF()){
            return 0
        }
        if (isOffline()){
            return 1
        }
        // Only comparison results 100 and 200 return early; other values fall through to the
        // signal and motion checks.
        val comparison = UpdateTimeUtils.comparison(lastReceiveTime)
        if (comparison == 100){
            return 1
        }
        if (comparison == 200){
            return 10
        }
        if (isWeakSignal()) {
            return 11
        }
        if (speed > 0) {
            when(drumStatus){
                -1 -> return 6
                0  -> return 5
                1  -> return 4
            }
        } else {
            when(drumStatus){
                -1 -> return 9
                // Stationary with drum 0: acc 1 gives 7, otherwise 10.
                0  -> return if (isAccOn()) 7 else 10
                1  -> return 8
            }
        }
        // Only a drumStatus outside -1..1 reaches here, e.g. speed 30 with drum 2 returns -1.
        return -1
    }

    private fun isPowerOFF(): Boolean {
        return isHalt == 1
    }

    private fun isOffline(): Boolean {
        return onLineFlag == 0
    }

    private fun isWeakSignal():Boolean {
        return location == 0
    }

    private fun isAccOn(): Boolean {
        return acc == 1
    }

    /**
     * 更新时间间隔
     */
    private fun getUpdateTimeInterval(): Long {
        return System.currentTimeMillis() - lastReceiveTime
    }
}
