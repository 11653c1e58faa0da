/*
 * Formats an amount with thousands separators and two decimals, as the exchange list shows a
 * balance.
 */
package io.gartenor.android.ui.views

import java.util.Locale

/**
 * Locale.US fixes the separators, so 1234.5 gives "1,234.50" whatever the device locale.
 */
internal fun Double.formattedWithCommas(): String = String.format(Locale.US, "%,.2f", this)
