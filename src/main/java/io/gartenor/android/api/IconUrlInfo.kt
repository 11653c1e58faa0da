/*
 * Holds an icon's URL and raw format string, parsed to IconFormat on demand.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class IconUrlInfo(
    val url: String,
    val format: String,
) {
    fun getIconFormat(): IconFormat? = IconFormat.fromString(format)
}
