/*
 * A function object that returns null for any item, meaning the item has no content type.
 */
package io.gartenor.android.ui.views

/**
 * Default provider picker item content type used when `contentType` is not provided.
 * Defined as a singleton.
 */
internal object ProviderPickerNoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
