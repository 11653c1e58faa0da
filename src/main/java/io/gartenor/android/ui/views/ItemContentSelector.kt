/*
 * Maps a list index to a content type by passing that item to the supplied function.
 */
package io.gartenor.android.ui.views

/** Resolves the content type of the item at a given list index. */
class ItemContentSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside the items list throws IndexOutOfBoundsException before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
