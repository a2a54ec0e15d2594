// Stand-in for the AMap search SDK's point (com.amap.api.services.core.LatLonPoint).
package com.amap.api.services.core

class LatLonPoint(val latitude: Double, val longitude: Double)
