/*
 * Generic presenter lifecycle bound to an IView subtype: the view is attached, and later detached.
 */
package com.jaltelio.driver_client.base.presenter

import com.jaltelio.driver_client.base.view.IView

interface IPresenter<V : IView> {

    /**
     * 类似“订阅”
     */
    fun attachView(view: V)

    /**
     * 类似“解除订阅”
     */
    fun detachView()
}
