/*
 * Binds one quote to a selection callback, giving a zero-argument function to use as a row click
 * handler.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.OnrampQuote

/**
 * Callback for provider row clicks that selects the given quote.
 */
internal class ProviderSelectAction(
    private val onSelect: (OnrampQuote) -> Unit,
    private val quote: OnrampQuote,
) : () -> Unit {
    override operator fun invoke() = onSelect(quote)
}
