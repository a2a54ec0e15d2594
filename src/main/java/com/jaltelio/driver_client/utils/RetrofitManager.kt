/*
 * Builds Retrofit services for two base URLs. They share one lazily made OkHttpClient that adds
 * the stored user token as a token header. Each read of apiHelper, apiHelperAdvice or
 * apiVideoHelper builds a new Retrofit and service, so a changed override is picked up on the next
 * read.
 */
package com.jaltelio.driver_client.utils

import com.jaltelio.driver_client.data.AppConstants
import com.jaltelio.driver_client.data.Preference
import com.jaltelio.driver_client.net.ApiHelper
import com.jaltelio.driver_client.net.VideoApiHelper

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import java.util.concurrent.TimeUnit

/**
 * The JVM system property driver.server (a URL) replaces the scheme, host and port of the base
 * URLs; it is read on every access.
 */
object RetrofitManager {

    /**
     * The interceptor reads this from preferences on each request, so a token saved after login is
     * sent without rebuilding the client.
     */
    private val userToken: String by Preference("user_token", "")

    val apiHelper: ApiHelper
        get() = service(AppConstants.BASE_URL, ApiHelper::class.java)

    val apiHelperAdvice: ApiHelper
        get() = service(AppConstants.BASE_URL_Advice, ApiHelper::class.java)

    val apiVideoHelper: VideoApiHelper
        get() = service(AppConstants.BASE_URL, VideoApiHelper::class.java)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(AppConstants.OKHTTPCLIENT_CONNECT_TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(AppConstants.OKHTTPCLIENT_READ_TIME_OUT, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", userToken).build())
            }
            .build()
    }

    private fun <T> service(baseUrl: String, type: Class<T>): T {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, both for the base URL
        // and for the override.
        var url = HttpUrl.get(baseUrl)
        System.getProperty("driver.server")?.let {
            val server = HttpUrl.get(it)
            // Only scheme, host and port are taken from the override, so a base URL with path
            // /api/ keeps /api/ under the override's host and port.
            url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
        }
        // Scalars is added before Gson so String return types are read as raw text; Retrofit asks
        // converters in order, and Gson would otherwise claim them.
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(type)
    }
}
