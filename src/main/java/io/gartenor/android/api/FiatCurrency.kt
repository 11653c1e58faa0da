/*
 * Models a fiat currency decoded from JSON and chooses its icon URL for a requested format.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only currency_code, name and icon_url are required; absent lists and amounts decode to null.
 */
@Serializable
data class FiatCurrency(
    @SerialName("currency_code") val currencyCode: String,
    val name: String,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    @SerialName("country_codes") val countryCodes: List<String>? = null,
    @SerialName("default_amount") val defaultAmount: Double? = null,
    @SerialName("minimum_amount") val minimumAmount: Double? = null,
    @SerialName("maximum_amount") val maximumAmount: Double? = null,
    @SerialName("suggested_amounts") val suggestedAmounts: List<Double>? = null
) {
    /**
     * Passes both the icon list and the single URL to resolveIconUrl, requesting PNG unless told
     * otherwise.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(iconUrls, iconUrl, preferredFormat)
}
