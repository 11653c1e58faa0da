/*
 * Serializable body pairing an integration provider with its access token under snake_case JSON
 * keys.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ExchangeHoldingsRequest(
    @SerialName("integration_provider") val integrationProvider: String,
    @SerialName("access_token") val accessToken: String,
)
