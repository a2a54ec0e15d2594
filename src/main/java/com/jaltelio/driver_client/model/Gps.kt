/*
 * Holds one vehicle GPS report whose coordinates arrive as text, derives an integer marker type
 * from its alarm, location, speed, drum and ACC fields, and converts the coordinates into an AMap
 * LatLng.
 */
package com.jaltelio.driver_client.model

import com.amap.api.maps.model.LatLng

data class Gps(

    val acc: Int,
    val alarmStatus: Int,
    val direction: Int,
    val drumStatus: String,
    val enterpriseName: String,
    val gpsTime: String,
    val lat: String,
    val lng: String,
    val location: Int,
    val plateNo: String,
    val selfNo: String,
    val mileage: String,
    val directionStr: String,
    val speed: Double,
    val vehicleType: Int,
    var flag: Int,
    val oilPercentage: String

) {
    fun getTrackMarkerType(): Int {
        var type = -1
        if (this.alarmStatus == 0) {
            if (this.location == 0) {
                type = 11;
            } else {
                //没有故障, 且 有GPS数据
                if (this.speed > 0) {
                    // While moving, a stopped or empty drum gives 5, forward gives 4 and reverse
                    // gives 6; any other drum text leaves -1.
                    when (this.drumStatus) {
                        "", "停转" -> {
                            type = 5
                        }
                        "正转" -> {
                            type = 4
                        }
                        "反转" -> {
                            type = 6
                        }
                    }
                } else {
                    when (this.drumStatus) {
                        "", "停转" -> {
                            // While stationary with an idle drum, acc 1 gives 7 and anything else
                            // gives 10; for example, speed 0, drum "" and acc 0 yield 10.
                            type =  if (this.acc == 1) 7 else 10
                        }
                        "正转" -> {
                            type = 8
                        }
                        "反转" -> {
                            type = 9
                        }
                    }
                }
            }
        } else type =
            if (this.alarmStatus > 0) {//故障点
                // Any positive alarmStatus yields 3 whatever the other fields hold, and a negative
                // one yields -1.
                3
            } else {
                -1
            }
        return type
    }

    public fun getLatLng(): LatLng {
        return LatLng(lat.toDouble(), lng.toDouble())
    }
}
