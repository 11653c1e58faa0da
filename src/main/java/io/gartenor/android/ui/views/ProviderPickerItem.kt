/*
 * Renders one row of the lazy provider list. It finds the quote by index, works out the selected
 * and best-price flags, and passes them with the display strings to ProviderRow.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gartenor.android.api.OnrampQuote

/**
 * Single provider picker item content for LazyColumn items.
 *
 * The click callback is a [ProviderSelectAction] remembered per row.
 */
@Composable
fun LazyItemScope.ProviderPickerItem(
    items: List<OnrampQuote>,
    index: Int,
    selectedProvider: OnrampQuote?,
    bestPrice: Double?,
    currencySymbol: String,
    amount: String,
    tokenSymbol: String,
    onSelect: (OnrampQuote) -> Unit,
) {
    val quote = items[index]
    // A quote counts as selected when its service provider matches, not when it is the same quote
    // object.
    val isSelected = selectedProvider?.serviceProvider == quote.serviceProvider
    val isBest = quote.destinationAmount == bestPrice
    // Because it is keyed on onSelect and quote, the same action instance is reused across
    // recompositions until either of them changes.
    val onSelectAction = remember(onSelect, quote) { ProviderSelectAction(onSelect, quote) }

    ProviderRow(
        quote = quote,
        isSelected = isSelected,
        isBest = isBest,
        currencySymbol = currencySymbol,
        amount = amount,
        tokenSymbol = tokenSymbol,
        onSelect = onSelectAction,
    )
}
