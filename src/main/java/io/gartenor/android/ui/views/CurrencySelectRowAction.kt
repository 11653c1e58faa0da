/*
 * Binds a currency to onSelect, so that invoking it passes that currency's code.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.FiatCurrency

internal class CurrencySelectRowAction(
    private val onSelect: (String) -> Unit,
    private val currency: FiatCurrency,
) : () -> Unit {
    override fun invoke() {
        onSelect(currency.currencyCode)
    }
}
