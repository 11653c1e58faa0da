/*
 * A click handler that passes its exchange and the captured isConnected flag to onSelectExchange.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.Exchange

internal class ExchangeSelectAction(
    private val onSelectExchange: (Exchange, Boolean) -> Unit,
    private val exchange: Exchange,
    private val isConnected: Boolean,
) : () -> Unit {
    override fun invoke() {
        onSelectExchange(exchange, isConnected)
    }
}
