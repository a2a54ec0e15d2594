/*
 * Backs Kotlin properties with one private SharedPreferences file. The typed getter is chosen from
 * the runtime type of the default on read, and the typed setter from the value on write. The
 * delegate and clearPreference use the same file, so a cleared key reads back as its default.
 */
package com.jaltelio.driver_client.data

import android.content.Context
import android.content.SharedPreferences
import com.jaltelio.MyApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in SharedPreferences (String, Boolean or Int). The context is only read on
 * get and set, so delegates can be made before MyApplication.onCreate has run.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "driver_client"

        private fun prefs(): SharedPreferences =
            MyApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        fun clearPreference(key: String) {
            prefs().edit().remove(key).apply()
        }
    }

    /**
     * The cast to T holds because each branch returns the same type as default.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val prefs = prefs()
        // The branch follows the default, not what is stored: a key saved as Int but read through
        // a String delegate makes getString throw ClassCastException.
        return when (default) {
            is String -> prefs.getString(key, default) ?: default
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            else -> throw IllegalArgumentException("Unsupported preference type: $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs().edit()
        // Null, Long or Float values fall into else and throw before anything is written.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type: $key")
        }
        // apply() writes to disk in the background and returns at once; a read right after still
        // sees the new value from the in-memory copy.
        editor.apply()
    }
}
