/*
 * Builds the video-control requests for a device: starting and stopping live video on a channel,
 * and querying, starting, pausing and resuming recorded playback within a time range. None of the
 * paths has a leading slash, so Retrofit appends them to the base URL's own path.
 */
package com.jaltelio.driver_client.net

import com.jaltelio.driver_client.model.CommonModel
import com.jaltelio.driver_client.model.HistoryVideoModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface VideoApiHelper {

    @GET("video/start/{deviceNo}/{channel}")
    fun sendPlayCMD(
        @Path("deviceNo") deviceNo: String,
        @Path("channel") channel: String
    ): Observable<String>

    @GET("video/stop/{deviceNo}/{channel}")
    fun sendPauseCMD(
        @Path("deviceNo") deviceNo: String,
        @Path("channel") channel: String
    ): Observable<String>

    /**
     * Unlike sendPauseCMD, this sends the channel as the channelNo query parameter and parses the
     * reply as a CommonModel.
     */
    @GET("video/stop")
    fun sendPauseCMD1(
        @Query("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<CommonModel>

    @GET("video/hisQuery/{deviceNo}")
    fun getVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("beginTimeStr") beginTimeStr: String,
        @Query("endTimeStr") endTimeStr: String,
        @Query("channelNo") channel: String
    ): Observable<HistoryVideoModel>

    /**
     * The server sees the query keys from the annotations, so the times go out as beginTime and
     * endTime here, not as the beginTimeStr and endTimeStr that getVideoHistory sends.
     */
    @GET("video/avHisStart/{deviceNo}")
    fun initVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("beginTime") beginTimeStr: String,
        @Query("endTime") endTimeStr: String,
        @Query("channelNo") channel: String
    ): Observable<String>

    @GET("video/avHisPause/{deviceNo}")
    fun pauseVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<String>

    @GET("video/avHisPlay/{deviceNo}")
    fun playVideoHistory(
        @Path("deviceNo") deviceNo: String,
        @Query("channelNo") channel: String
    ): Observable<String>
}
