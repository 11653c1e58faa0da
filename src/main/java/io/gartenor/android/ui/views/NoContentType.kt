/*
 * Supplies a content-type function that returns null for every item.
 */
package io.gartenor.android.ui.views

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
