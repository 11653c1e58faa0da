/*
 * Draws one lazy-list item as a holding row by checking whether its currency is supported, and
 * giving HoldingRow a remembered click action.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.ui.GartenorResolvedTheme

class HoldingsItemContent(
    private val items: List<ExchangeHolding>,
    private val supportedSymbols: Set<String>,
    private val theme: GartenorResolvedTheme,
    private val onSelectHolding: (ExchangeHolding) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val holding = items[index]
        // An empty supportedSymbols set turns filtering off, so every holding is supported;
        // otherwise a currency of "BTC" is looked up as "btc".
        val isSupported = if (supportedSymbols.isNotEmpty()) {
            holding.currency.lowercase() in supportedSymbols
        } else {
            true
        }
        // Keep the same click handler across recompositions while its inputs are unchanged.
        val onClick = remember(isSupported, onSelectHolding, holding) {
            HoldingClickAction(isSupported, onSelectHolding, holding)
        }
        HoldingRow(
            holding = holding,
            isSupported = isSupported,
            theme = theme,
            onClick = onClick,
        )
    }
}
