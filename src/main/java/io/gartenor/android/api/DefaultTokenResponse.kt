/*
 * Holds a default destination network, currency and token metadata decoded from snake_case JSON
 * keys.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing estimated_processing_time key decodes to null; the other three keys are required.
 */
@Serializable
data class DefaultTokenResponse(
    @SerialName("destination_network") val destinationNetwork: String,
    @SerialName("destination_currency") val destinationCurrency: String,
    @SerialName("destination_token_metadata") val destinationTokenMetadata: DefaultTokenMetadata,
    @SerialName("estimated_processing_time") val estimatedProcessingTime: Int? = null
)
