/*
 * Maps a thrown error to a user-facing message and one of the ErrorStatus codes, and keeps both in
 * mutable companion fields. handleException sets the two fields together and returns only the
 * message. A caller that wants the code reads errorCode right after the call, because the next
 * call overwrites it.
 */
package com.jaltelio.company_client.data.network.exception

import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.ParseException
import org.json.JSONException

class ExceptionHandler {
    companion object {
        /**
         * Shared companion state; a type no branch matches gets the unknown-error default.
         */
        var errorMsg:String = "请求失败，请稍后重试"
        var errorCode:Int = ErrorStatus.UNKNOWN_ERROR

        fun handleException(e: Throwable):String{
            if (e is SocketTimeoutException || e is ConnectException) {  //均视为网络错误
                errorMsg = "网络连接异常"
                errorCode = ErrorStatus.NETWORK_ERROR
            } else if (e is JsonParseException  //均视为解析错误
                    || e is JSONException
                    || e is ParseException) {
                errorMsg = "数据解析异常"
                // Parse failures are grouped under SERVER_ERROR, not CLIENT_ERROR.
                errorCode = ErrorStatus.SERVER_ERROR
            } else if (e is IllegalArgumentException) {  //客户端错误
                errorMsg = "客户端参数错误"
                errorCode = ErrorStatus.CLIENT_ERROR
            } else {
                errorMsg = "请求失败，请稍后重试"
                errorCode = ErrorStatus.UNKNOWN_ERROR
            }
            return errorMsg
        }
    }
}
