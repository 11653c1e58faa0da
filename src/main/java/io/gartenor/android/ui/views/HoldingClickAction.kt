/*
 * A row click calls onSelectHolding only for a supported holding; other clicks do nothing.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.ExchangeHolding

internal class HoldingClickAction(
    private val isSupported: Boolean,
    private val onSelectHolding: (ExchangeHolding) -> Unit,
    private val holding: ExchangeHolding,
) : () -> Unit {
    override fun invoke() {
        if (isSupported) onSelectHolding(holding)
    }
}
