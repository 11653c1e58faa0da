/*
 * Maps a list index to the content type computed for the item at that index.
 */
package io.gartenor.android.ui.views

class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
