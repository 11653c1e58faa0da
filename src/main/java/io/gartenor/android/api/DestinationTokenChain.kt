/*
 * Holds a destination chain and its token address, decoded from JSON with snake_case keys, and
 * picks an icon URL in a requested format.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// MARK: - Destination Token Chain

/** Destination chain and token information. */
@Serializable
data class DestinationTokenChain(
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("chain_name") val chainName: String,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    @SerialName("token_address") val tokenAddress: String,
) {
    /** Gets the best available icon URL in the specified format */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // iconUrls is null when the JSON lacks icon_urls; resolveIconUrl also gets the required
        // single iconUrl.
        return resolveIconUrl(iconUrls, iconUrl, preferredFormat)
    }
}
