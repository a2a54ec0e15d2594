// Stand-in for the skin-support library (android.support.v7.app.SkinAppCompatDelegateImpl): hands each activity one AppCompat delegate, made on the first call and kept for the activity's life.
package android.support.v7.app

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object SkinAppCompatDelegateImpl {
    // Weak values: the delegate refers to its activity, and the activity's window keeps the delegate alive.
    private val delegates = WeakHashMap<Activity, WeakReference<AppCompatDelegate>>()

    @JvmStatic
    fun get(activity: Activity, callback: AppCompatCallback): AppCompatDelegate =
            delegates[activity]?.get() ?: AppCompatDelegate.create(activity, callback).also { delegates[activity] = WeakReference(it) }
}
