/*
 * Carries six required session fields that kotlinx.serialization maps to the snake_case keys named
 * by each SerialName.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding input that lacks any of these keys fails.
 */
@Serializable
data class MeldSessionRequest(
    // Required
    @SerialName("service_provider")        val serviceProvider: String,
    @SerialName("country_code")            val countryCode: String,
    @SerialName("destination_currency_code") val destinationCurrencyCode: String,
    @SerialName("source_currency_code")    val sourceCurrencyCode: String,
    @SerialName("wallet_address")          val walletAddress: String,
    @SerialName("source_amount")           val sourceAmount: String,
)
