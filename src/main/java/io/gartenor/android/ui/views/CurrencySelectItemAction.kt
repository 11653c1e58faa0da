/*
 * Binds one currency to a selection callback as a no-argument action that reports that currency's
 * code.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.FiatCurrency

internal class CurrencySelectItemAction(
    private val onSelect: (String) -> Unit,
    private val currency: FiatCurrency,
) : () -> Unit {
    override fun invoke() {
        // Only the code string is passed on, not the FiatCurrency.
        onSelect(currency.currencyCode)
    }
}
