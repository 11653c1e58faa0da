/*
 * Serializable request payload that names an integration provider, a source currency and a
 * destination token by address, chain id and chain type, with optional country and subdivision
 * codes.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName maps a property to its snake_case JSON key; the two location codes default to
 * null, so callers may leave them out.
 */
@Serializable
data class TransferDefaultTokenRequest(
  @SerialName("integration_provider") val integrationProvider: String,
  @SerialName("source_currency") val sourceCurrency: String,
  @SerialName("destination_token_address") val destinationTokenAddress: String,
  @SerialName("destination_chain_id") val destinationChainId: String,
  @SerialName("destination_chain_type") val destinationChainType: String,
  @SerialName("country_code") val countryCode: String? = null,
  @SerialName("subdivision_code") val subdivisionCode: String? = null,
)
