// Stand-in for the JPush Android SDK (cn.jpush.android.api): no push server; the alias is kept in memory.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    const val ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED"
    const val EXTRA_MESSAGE = "cn.jpush.android.MESSAGE"
    const val EXTRA_TITLE = "cn.jpush.android.TITLE"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"

    private var debug = false
    var alias: String? = null
        private set

    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    fun init(context: Context) = log("init " + context.packageName)

    /**
     * Only stores the alias, unlike JPush, which registers it with its server asynchronously.
     */
    fun setAlias(context: Context, sequence: Int, alias: String?) {
        this.alias = alias
        log("setAlias $sequence $alias")
    }

    fun deleteAlias(context: Context, sequence: Int) {
        alias = null
        log("deleteAlias $sequence")
    }

    private fun log(msg: String) {
        if (debug) Log.d("JPush", msg)
    }
}
