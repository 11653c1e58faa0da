/*
 * Holds one chain entry decoded from JSON, mapping snake_case keys to properties and choosing an
 * icon URL.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenChain(
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_name") val chainName: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>,
) {
    /**
     * Defaults to PNG and passes both iconUrls and the single iconUrl to resolveIconUrl.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(iconUrls, iconUrl, preferredFormat)
}
