/*
 * Models one exchange holding decoded with kotlinx.serialization, mapping snake_case keys onto
 * properties and leaving optional fields null when absent; getIconUrl passes the icon data to
 * resolveIconUrl.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An exchange holding.
 */
@Serializable
data class ExchangeHolding(
    val id: String,
    val name: String? = null,
    val currency: String,
    val amount: String,
    @SerialName("amount_usd") val amountUsd: String? = null,
    @SerialName("exchange_rate") val exchangeRate: String? = null,
    val type: String? = null,
    @SerialName("icon_url") val iconUrl: String? = null,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null
) {
    /**
     * Get the icon URL for the given format, falling back to [iconUrl] (or an empty string).
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // A null iconUrl is replaced by an empty string before the call, so resolveIconUrl always
        // gets a non-null fallback along with the list and format.
        return resolveIconUrl(iconUrls, iconUrl ?: "", preferredFormat)
    }
}
