// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): asks for runtime permissions and emits true when all are granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions(private val activity: FragmentActivity) {
    /** Checks on subscription; what is not granted yet is asked for and the answer emitted when it comes. */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            Observable.just(true)
        } else {
            val manager = activity.supportFragmentManager
            val fragment = manager.findFragmentByTag(TAG) as RxPermissionsFragment?
                    ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss() }
            fragment.request(arrayOf(*permissions))
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

/** Headless fragment that receives the permission answers. */
class RxPermissionsFragment : Fragment() {
    private val pending = SparseArray<AsyncSubject<Boolean>>()
    private var nextRequestCode = 1

    internal fun request(permissions: Array<String>): Observable<Boolean> {
        val subject = AsyncSubject.create<Boolean>()
        val code = nextRequestCode++ and 0xff
        pending.put(code, subject)
        requestPermissions(permissions, code)
        return subject
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val subject = pending[requestCode] ?: return
        pending.remove(requestCode)
        subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        subject.onComplete()
    }
}
