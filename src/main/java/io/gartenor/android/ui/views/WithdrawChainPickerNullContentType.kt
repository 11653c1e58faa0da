/*
 * Gives every chain picker item the same null content type.
 */
package io.gartenor.android.ui.views

/** Content type used for chain picker items: always `null`. */
class WithdrawChainPickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
