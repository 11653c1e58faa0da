/*
 * Turns a per-quote content-type selector into a lookup by index over its list. Results may be
 * null, and an index outside the list throws.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.OnrampQuote

/**
 * Provider picker content type used when `contentType` is provided; maps an index to the content type of the item at it.
 */
internal class ProviderPickerContentType(
    private val contentType: (OnrampQuote) -> Any?,
    private val items: List<OnrampQuote>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
