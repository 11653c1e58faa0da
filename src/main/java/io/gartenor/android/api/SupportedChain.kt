package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A supported chain.
 *
 * Example response:
 * ```json
 * {
 *   "chain_id": "1",
 *   "chain_name": "Ethereum",
 *   "chain_type": "evm",
 *   "token_address": "0xdAC17F958D2ee523a2206206994597C13D831ec7",
 *   "icon_url": "https://...",
 *   "estimated_price_impact_percent": 0.5,
 *   "max_slippage_percent": 0.5,
 *   "estimated_processing_time": 30,
 *   "minimum_deposit_amount_usd": 5.0
 * }
 * ```
 */
@Serializable
data class SupportedChain(
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_name") val chainName: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    @SerialName("token_address") val tokenAddress: String,
    @SerialName("estimated_price_impact_percent") val estimatedPriceImpactPercent: Double,
    @SerialName("max_slippage_percent") val maxSlippagePercent: Double,
    @SerialName("estimated_processing_time") val estimatedProcessingTime: Int? = null,
    @SerialName("minimum_deposit_amount_usd") val minimumDepositAmountUsd: Double,
    val decimals: Int? = null
) {
    /** Get the best available icon URL, with fallback to the simple iconUrl. */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(iconUrls, iconUrl, preferredFormat)
}
