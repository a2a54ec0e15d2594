/*
 * Holds app-wide compile-time constants: service URLs, test and centre coordinates, certificate
 * fingerprints, HTTP timeouts, message keys, a broadcast action, a style file name and a
 * notification id.
 */
package com.jaltelio.driver_client.data

object AppConstants {

  const val  BASE_URL = "https://driver.service.example/"

  const val  BASE_URL_AGREEMENT = "https://apk.service.example/agreement/terms.html"

    const val  BASE_URL_Advice = "https://advice.service.example/"

    const val  TEST_LATITUDE:Double = 34.801646644056

    const val  TEST_LONGITUDE:Double = 113.68491007265

    /**
     * Same numbers as the company_lat and company_lon defaults in BaseFragment, which keeps them
     * as strings.
     */
    const val  CENTER_LATITUDE:Double = 34.7566100641

    const val  CENTER_LONGITUDE:Double = 113.64964385

    //调试证书的SHA1
    const val  DUBUG_SHA1 = "D3:07:80:22:F1:C2:8F:72:36:18:34:CF:98:14:B3:17:DA:3E:A7:84"
    //正式证书的SHA1
    const val  RELEASE_SHA1 = "DF:28:D3:CE:AE:76:E3:74:B9:AF:AA:1F:B4:83:77:FA:DD:74:02:37"

    /**
     * Plain Long counts with no unit attached; the code that uses them sets the unit.
     */
    const val  OKHTTPCLIENT_CONNECT_TIME_OUT = 10L

    const val  OKHTTPCLIENT_READ_TIME_OUT = 20L

    //自定义消息
    const val  KEY_TYPE = "key_type"

    const  val KEY_CONTENT = "content"

    const val KEY_EXTRAS = "extras"

    const val KEY_TITLE = "title"

    //应用程序内获取自定义消息广播常量
    const val  MESSAGE_RECEIVED_ACTION = "com.jaltelio.government.MESSAGE_RECEIVED_ACTION"

    //自定义高德地图样式文件名称
    const val  CUSTOM_FILE_NAME = "style.data"

    const val  CUSTOM_NOTIFIATION_ID = 1008688

}
