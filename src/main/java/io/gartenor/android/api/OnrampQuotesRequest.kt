/*
 * Body of the onramp quotes request: the fiat amount and currency, the user's region and the
 * destination token's currency and network, under snake_case JSON keys.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The amount is sent as a JSON string; `subdivision_code` is optional.
 */
@Serializable
data class OnrampQuotesRequest(
    @SerialName("country_code") val countryCode: String,
    @SerialName("source_currency") val sourceCurrency: String,
    @SerialName("source_amount") val sourceAmount: String,
    @SerialName("destination_currency") val destinationCurrency: String,
    @SerialName("destination_network") val destinationNetwork: String,
    @SerialName("subdivision_code") val subdivisionCode: String? = null,
)
