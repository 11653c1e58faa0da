/*
 * Serializable featured-token record whose icon list comes from the icon_urls key; getIconUrl
 * picks one URL from that list.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeaturedToken(
    val name: String,
    val position: Int,
    @SerialName("icon_urls")
    val iconUrls: List<IconUrlInfo>,
) {
    @Suppress("unused") fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // The first icon's url becomes the default handed to resolveIconUrl.
        val defaultUrl = iconUrls.firstOrNull()?.url ?: ""
        return resolveIconUrl(iconUrls, defaultUrl, preferredFormat)
    }
}
