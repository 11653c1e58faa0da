/*
 * Turns a list index into a lazy-list key.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.SupportedChain

class WithdrawChainPickerItemKey(
    private val key: (SupportedChain) -> Any,
    private val items: List<SupportedChain>,
) : (Int) -> Any {
    /**
     * Applies key to the chain at index, and throws when index is outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
