/*
 * Declares the Retrofit endpoints of the main backend, each returning an RxJava Observable that a
 * presenter subscribes to on an I/O thread through RetrofitManager. The form-encoded methods turn
 * each map entry into one form field. The RequestBody overloads send a body the caller has already
 * built, such as a JSON string.
 */
package com.jaltelio.driver_client.net

import com.jaltelio.driver_client.model.AdviceM
import com.jaltelio.driver_client.model.ChannelModel
import com.jaltelio.driver_client.model.CommonModel
import com.jaltelio.driver_client.model.LoginModel
import com.jaltelio.driver_client.model.NetVersionModel
import com.jaltelio.driver_client.model.TrackModel
import com.jaltelio.driver_client.model.VehicleAlarmModel
import com.jaltelio.driver_client.model.VehicleInfoModel
import com.jaltelio.driver_client.model.VehicleStatusModel

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiHelper {

    /**
     * The leading slash makes Retrofit resolve every path here against the host root of the base
     * URL, dropping any path segment the base URL has.
     */
    @POST("/login")
    @FormUrlEncoded
    fun login(@FieldMap map: HashMap<String, String>): Observable<LoginModel>

    @POST("/specificAreaData/info")
    fun getVehicleInfo(): Observable<VehicleInfoModel>

    @POST("/specificAreaData/monitorVehicleInfo")
    fun getVehicleStatus(): Observable<VehicleStatusModel>

    @POST("/listAlarmVehicle/page")
    @FormUrlEncoded
    fun getVehicleAlarmList(@FieldMap map: HashMap<String, String>): Observable<VehicleAlarmModel>

    @POST("/businessBannerConfigOs/list")
    @FormUrlEncoded
    fun getAdvice(@FieldMap map: HashMap<String, String>): Observable<AdviceM>

    /**
     * This has the same Kotlin name as the form version above, and the argument type picks the
     * overload. This one posts the caller's body to the /veh/ path instead.
     */
    @POST("/veh/businessBannerConfigOs/list")
    fun getAdvice(@Body requestBody: RequestBody): Observable<AdviceM>

    @POST("/appUpdate/getAndroidVersion")
    fun getNetVersion(): Observable<NetVersionModel>

    @POST("/veh/appUpdate/getVersion")
    fun getNetVersion(@Body requestBody: RequestBody): Observable<NetVersionModel>

    @POST("/specificAreaData/vehicleTrack")
    @FormUrlEncoded
    fun getVehicleTrack(@FieldMap map: HashMap<String, String>): Observable<TrackModel>

    /**
     * deviceNo is URL-encoded and appended to the GET as a query parameter.
     */
    @GET("/vehicle/getChannelNames")
    fun getChannelNamesFromDeviceNo(@Query("deviceNo") deviceNo: String): Observable<ChannelModel>

    @POST("/editPwd")
    @FormUrlEncoded
    fun modPassword(@FieldMap map: HashMap<String, String>): Observable<CommonModel>

}
