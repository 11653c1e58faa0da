/*
 * Serializable destination token model whose icon lookup hands the optional iconUrls list, the
 * required iconUrl and a preferred format (PNG by default) to resolveIconUrl.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * iconUrls may be missing from the JSON and then decodes as null, while symbol, name, icon_url and
 * chains are required.
 */
@Serializable
data class DestinationToken(
    val symbol: String,
    val name: String,
    @SerialName("icon_url")
    val iconUrl: String,
    @SerialName("icon_urls")
    val iconUrls: List<IconUrlInfo>? = null,
    val chains: List<DestinationTokenChain>
) {
    /**
     * Gets the icon URL with the specified format preference.
     * Falls back to the iconUrl field if iconUrls is not available.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // iconUrls is passed on even when null, and resolveIconUrl decides which URL is returned.
        return resolveIconUrl(iconUrls, iconUrl, preferredFormat)
    }
}
