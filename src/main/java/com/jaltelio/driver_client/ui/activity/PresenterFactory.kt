/*
 * Creates a fresh MonitorPresenter on each call, for places that expect a presenter supplier.
 */
package com.jaltelio.driver_client.ui.activity

import com.jaltelio.driver_client.presenter.MonitorPresenter

internal object PresenterFactory : () -> MonitorPresenter {
    override fun invoke(): MonitorPresenter {
        return MonitorPresenter()
    }
}
