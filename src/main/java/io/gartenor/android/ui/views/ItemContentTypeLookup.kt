/*
 * Turns an item-to-content-type function into an index-based lookup over a fixed list.
 */
package io.gartenor.android.ui.views

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
