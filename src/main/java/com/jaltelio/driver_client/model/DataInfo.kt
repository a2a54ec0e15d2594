/*
 * Holds one vehicle's status snapshot as an immutable data class, mostly as strings. Its only
 * helper decides the load-weight text shown to the user.
 */
package com.jaltelio.driver_client.model

import android.text.TextUtils

data class DataInfo(
    val address: String,
    val alarmStatus: Int,
    val alarmStatusStr: String,
    val deviceNo: String,
    val deviceServiceEndDate: String,
    val drumStatus: String,
    val duration: String,
    val enterpriseName: String,
    val lastReceiveTime: Long,
    val mileage: String,
    val onLine: String,
    val plateNo: String,
    val point: PointInfo,
    val selfNo: String,
    val serviceStatus: String,
    val speed: String,
    val stopTime: String,
    val vehicleId: Int,
    val vehicleType: String,
    val isEnableVideo: String,
    val onLineFlag: String,
    val oilPercentage: String?,
    val remainingOil: String?,
    val loadInstall: Int,        // 是否安装载重模块
    val loadWeight: String
) {
    /**
     * Returns loadWeight only when loadInstall is exactly 1 and loadWeight is non-empty; otherwise
     * "--". For example, loadInstall 0 with "12.5" gives "--".
     */
    fun getLoadWeightText(): String {
        return if (loadInstall == 1 && !TextUtils.isEmpty(loadWeight)) {
            loadWeight
        } else {
            "--"
        }
    }
}
