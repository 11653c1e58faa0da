/*
 * Holds the fields of a quotes request, which kotlinx.serialization turns into a JSON object.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName sets the snake_case JSON key, and the amount is sent as a JSON string.
 */
@Serializable
data class MeldQuotesRequest (
    @SerialName("country_code")
    val countryCode: String,
    @SerialName("destination_currency_code")
    val destinationCurrencyCode: String,
    @SerialName("source_amount")
    val sourceAmount: String,
    @SerialName("source_currency_code")
    val sourceCurrencyCode: String,
)
