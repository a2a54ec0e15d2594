/*
 * Holds the view a presenter talks to and the Rx subscriptions it starts. Subclasses call
 * attachView before requesting data, which checkViewAttached enforces by throwing
 * IllegalStateException, and pass each subscription to addSubscription. detachView drops the view
 * and disposes every subscription added so far.
 */
package com.jaltelio.driver_client.base.presenter

import com.jaltelio.driver_client.base.view.IView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<V : IView> : IPresenter<V> {

    var mRootView: V? = null
        private set

    /**
     * clear() rather than dispose() keeps the container usable, so the same presenter can be
     * attached again and add new subscriptions after a detach.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: V) {
        mRootView = view
    }

    /**
     * Cancels every request still running, so no answer reaches a view that is gone.
     */
    override fun detachView() {
        mRootView = null
        compositeDisposable.clear()
    }

    fun checkViewAttached() {
        check(mRootView != null) { "Call attachView before requesting data" }
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }
}
