package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of the Gartenor onramp session request.
 *
 * `subdivision_code`, `redirect_url`, and `email` are optional.
 */
@Serializable
public data class OnrampSessionRequest(
    @SerialName("service_provider") public val serviceProvider: String,
    @SerialName("country_code") public val countryCode: String,
    @SerialName("source_currency") public val sourceCurrency: String,
    @SerialName("source_amount") public val sourceAmount: String,
    @SerialName("destination_currency") public val destinationCurrency: String,
    @SerialName("destination_network") public val destinationNetwork: String,
    @SerialName("wallet_address") public val walletAddress: String,
    @SerialName("subdivision_code") public val subdivisionCode: String? = null,
    @SerialName("redirect_url") public val redirectUrl: String? = null,
    @SerialName("email") public val email: String? = null,
)
