/*
 * Maps a fiat currency code to the symbol shown before amounts.
 */
package io.gartenor.android.ui.views

import java.util.Currency
import java.util.Locale

/**
 * Returns the symbol of [currencyCode] in any case ("usd" gives "$", "eur" gives "€"), or the
 * upper-cased code when the JDK does not know the currency.
 */
internal fun getCurrencySymbol(currencyCode: String): String =
    try {
        Currency.getInstance(currencyCode.uppercase()).getSymbol(Locale.US)
    } catch (_: IllegalArgumentException) {
        currencyCode.uppercase()
    }
