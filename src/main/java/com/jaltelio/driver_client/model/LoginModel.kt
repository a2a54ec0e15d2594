/*
 * Gson body of the login reply; data holds the token and the driver's plate number, enterprise
 * name and alias.
 */
package com.jaltelio.driver_client.model

data class LoginModel(
    val code: Int,
    val data: DataBean,
    val msg: String,
    val success: Boolean
) {
    fun isSuccess(): Boolean = success

    data class DataBean(
        val token: String,
        val plateNo: String,
        val enterpriseName: String,
        val alias: String
    )
}
