package com.jaltelio.company_client.data.network.exception

/**
 * Description :用于区分服务器返回错误和客户端错误
 */
object ErrorStatus {
    /**
     * Category codes kept distinct so callers can branch on errorCode.
     */
    const val UNKNOWN_ERROR = 1001  //未知错误
    const val SERVER_ERROR = 1002  //服务器错误
    const val CLIENT_ERROR = 1003   //客户端错误
    const val NETWORK_ERROR = 1004 //网络错误
}
