// Stand-in for the skin-support library (skin.support.SkinCompatManager): switches between the app's default resources and a built-in skin (resources named <name>_<skin>), remembers the skin, and skins the activities' window background (the app turns status-bar skinning off).
package skin.support

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import skin.support.app.SkinLayoutInflater
import java.util.WeakHashMap

/**
 * Keeps the chosen skin name in shared preferences and re-skins only the window background of each
 * live activity, both when the activity is created and when the skin switches. Unlike the library,
 * whose inflaters skin views, this stub never skins views.
 */
class SkinCompatManager private constructor(private val app: Application) {
    interface SkinLoaderListener {
        fun onStart()
        fun onSuccess()
        fun onFailed(errMsg: String?)
    }

    private val activities = WeakHashMap<Activity, Boolean>()
    private val prefs = app.getSharedPreferences("skin_support", Context.MODE_PRIVATE)
    private var skinName = ""

    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities[activity] = true
                applySkin(activity)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
        })
    }

    // The app's inflaters and settings (status bar off, window background on) are what this stand-in does anyway.
    fun addInflater(inflater: SkinLayoutInflater) = this

    fun setSkinStatusBarColorEnable(enable: Boolean) = this

    fun setSkinWindowBackgroundEnable(enable: Boolean) = this

    /** Loads the skin saved by the last successful load, if any. */
    fun loadSkin() {
        val saved = prefs.getString(KEY_NAME, "")!!
        if (saved.isNotEmpty()) loadSkin(saved, null, prefs.getInt(KEY_STRATEGY, STRATEGY_BUILD_IN))
    }

    /**
     * Here this runs synchronously and accepts only the built-in strategy. Any other strategy,
     * such as the library's assets strategy, calls onFailed.
     */
    fun loadSkin(skinName: String, listener: SkinLoaderListener?, strategy: Int) {
        listener?.onStart()
        if (strategy != STRATEGY_BUILD_IN || skinName.isEmpty() || !hasBuiltInSkin(skinName)) {
            listener?.onFailed("skin not found: $skinName (strategy $strategy)")
            return
        }
        switchTo(skinName, strategy)
        listener?.onSuccess()
    }

    fun restoreDefaultTheme() = switchTo("", STRATEGY_BUILD_IN)

    private fun switchTo(name: String, strategy: Int) {
        skinName = name
        prefs.edit().putString(KEY_NAME, name).putInt(KEY_STRATEGY, strategy).apply()
        for (activity in activities.keys.toList()) applySkin(activity)
    }

    /** A built-in skin exists when the app has colours, drawables or mipmaps named <x>_<skin>. */
    private fun hasBuiltInSkin(name: String) = listOf("color", "drawable", "mipmap").any { type ->
        try {
            Class.forName("${app.packageName}.R\$$type").fields.any { it.name.endsWith("_$name") }
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private fun skinned(resId: Int): Int {
        if (skinName.isEmpty()) return resId
        val res = app.resources
        val id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName, res.getResourceTypeName(resId),
                res.getResourcePackageName(resId))
        return if (id != 0) id else resId
    }

    private fun applySkin(activity: Activity) {
        val a = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        val background = a.getResourceId(0, 0)
        a.recycle()
        if (background != 0) activity.window.setBackgroundDrawableResource(skinned(background))
    }

    companion object {
        private const val STRATEGY_BUILD_IN = 1
        private const val KEY_NAME = "skin_name"
        private const val KEY_STRATEGY = "skin_strategy"
        private lateinit var instance: SkinCompatManager

        @JvmStatic
        fun withoutActivity(application: Application) = SkinCompatManager(application).also { instance = it }

        @JvmStatic
        fun getInstance() = instance
    }
}
