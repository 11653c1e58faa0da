/*
 * Holds a source token's display metadata decoded from JSON and picks one icon URL by handing both
 * icon fields and a preferred format to resolveIconUrl.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a JSON object missing any of these keys still decodes.
 */
@Serializable
data class SourceTokenMetadata(
    @SerialName("icon_url") val iconUrl: String? = null,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    val symbol: String? = null,
    val name: String? = null,
    val decimals: Int? = null,
) {
    /**
     * Resolves the icon URL from [iconUrls] and [iconUrl] (empty when null)
     * for the preferred format.
     *
     * @param preferredFormat The preferred icon format (default: PNG).
     * @return The resolved icon URL.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        return resolveIconUrl(iconUrls, iconUrl.orEmpty(), preferredFormat)
    }
}
