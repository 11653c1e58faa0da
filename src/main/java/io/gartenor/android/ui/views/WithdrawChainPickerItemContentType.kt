/*
 * Turns a list index into the lazy-list content type for that chain.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.SupportedChain

class WithdrawChainPickerItemContentType(
    private val contentType: (SupportedChain) -> Any?,
    private val items: List<SupportedChain>,
) : (Int) -> Any? {
    /**
     * Applies contentType to items[index], and throws when index is out of range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
