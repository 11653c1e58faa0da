/*
 * A key function that returns null for every item.
 */
package io.gartenor.android.ui.views

object NullExchangeKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
