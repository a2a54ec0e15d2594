/*
 * Generic response envelope pairing a status code, message and success flag with a typed payload.
 */
package com.jaltelio.company_client.data.network.exception

class BaseResponse<T>(val code:Int, val msg:String, val success:Boolean, val data:T)
