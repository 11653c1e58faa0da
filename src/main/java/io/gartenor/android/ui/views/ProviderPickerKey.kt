/*
 * Turns a per-quote key selector into a lookup by index over a fixed list, and an index outside
 * that list throws.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.OnrampQuote

/**
 * Provider picker key used when `key` is provided; maps an index to the key of the item at it.
 */
internal class ProviderPickerKey(
    private val key: (OnrampQuote) -> Any,
    private val items: List<OnrampQuote>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
