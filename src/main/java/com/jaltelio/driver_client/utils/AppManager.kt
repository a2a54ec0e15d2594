package com.jaltelio.driver_client.utils

import android.app.Activity

/**
 * Keeps the live activities: BaseActivity adds each one in onCreate and removes it in onDestroy.
 */
class AppManager private constructor() {

    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * The newest live activity of that class, or null.
     */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    companion object {
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
