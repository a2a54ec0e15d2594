/*
 * Declares the show and dismiss loading calls a view implements.
 */
package com.jaltelio.driver_client.base.view

interface IView {

    public fun showLoading()

    public fun dismissLoading()



}
