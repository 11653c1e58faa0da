/*
 * Holds a token on a chain as decoded from JSON, and picks icon URLs for the token and its chain
 * by handing a per-format URL list, a single URL and a wanted format to resolveIconUrl.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so JSON missing any key fails to decode.
 */
@Serializable
data class TokenInfo(
    val symbol: String,
    val name: String,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>,
    @SerialName("token_address") val tokenAddress: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_name") val chainName: String,
    @SerialName("chain_type") val chainType: String,
    val decimals: Int,
    @SerialName("minimum_deposit_amount_usd") val minimumDepositAmountUsd: Double,
    @SerialName("chain_icon_url") val chainIconUrl: String,
    @SerialName("chain_icon_urls") val chainIconUrls: List<IconUrlInfo>,
) {
    /**
     * The format defaults to PNG when none is given.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(iconUrls, iconUrl, preferredFormat)

    /**
     * Uses the chain's own icon fields, not the token's.
     */
    fun getChainIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(chainIconUrls, chainIconUrl, preferredFormat)
}
