/*
 * Models a token entry read from JSON with snake_case keys, listing its chains and icons, and
 * picks an icon URL for a requested format.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportedToken(
    val symbol: String,
    val name: String,
    @SerialName("icon_url")
    val iconUrl: String,
    @SerialName("icon_urls")
    val iconUrls: List<IconUrlInfo>? = null,
    @SerialName("is_newly_added")
    val isNewlyAdded: Boolean,
    val chains: List<SupportedChain>,
) {
    /**
     * Hands the nullable iconUrls list and the single iconUrl to resolveIconUrl, with PNG unless
     * another format is passed.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        return resolveIconUrl(iconUrls, iconUrl, preferredFormat)
    }
}
