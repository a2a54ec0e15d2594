/*
 * Serializable response holding a DataAdvice list, code, message and success flag.
 */
package com.jaltelio.driver_client.model

import java.io.Serializable

data class AdviceM(val code:String, val data:List<DataAdvice>,
                   val msg:String,val success:Boolean):Serializable
