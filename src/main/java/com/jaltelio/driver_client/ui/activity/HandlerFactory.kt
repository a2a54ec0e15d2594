/*
 * Supplies a new Handler bound to the main looper, so work posted to it runs on the UI thread.
 */
package com.jaltelio.driver_client.ui.activity

import android.os.Handler
import android.os.Looper

internal object HandlerFactory: () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
