/*
 * Holds one token's metadata as a kotlinx.serialization class, mapping snake_case JSON keys onto
 * properties.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the icon fields have defaults, so they may be absent and decode as null; every other key
 * must be present, or decoding throws.
 */
@Serializable
data class DefaultTokenMetadata(
    @SerialName("icon_url") val iconUrl: String? = null,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    val decimals: Int,
    val symbol: String,
    val name: String,
    @SerialName("token_address") val tokenAddress: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("chain_name") val chainName: String,
    val chain: DefaultTokenChain
)
