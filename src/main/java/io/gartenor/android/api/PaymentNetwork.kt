/*
 * Deserialized payment network whose getIconUrl picks one URL from icon_urls, asking for PNG
 * unless another format is given.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentNetwork(
    val name: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>
) {
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // The first listed icon's URL is the fallback passed to resolveIconUrl.
        val fallbackUrl = iconUrls.firstOrNull()?.url ?: ""
        return resolveIconUrl(iconUrls, fallbackUrl, preferredFormat)
    }
}
