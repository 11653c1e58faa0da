/*
 * A click handler that passes its captured exchange to onRequestDisconnect.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.Exchange

internal class DisconnectAction(
    private val onRequestDisconnect: (Exchange) -> Unit,
    private val exchange: Exchange,
) : () -> Unit {
    override fun invoke() {
        onRequestDisconnect(exchange)
    }
}
