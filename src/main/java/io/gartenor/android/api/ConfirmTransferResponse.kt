/*
 * Models the decoded reply to confirming a transfer; only status must be present in the JSON, and
 * every other field falls back to null when absent.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys onto these properties, and networkFee is decoded with
 * IntegrationFeeAmount's own serializer.
 */
@Serializable
data class ConfirmTransferResponse(
    val id: String? = null,
    val status: String,
    val currency: String? = null,
    val amount: String? = null,
    @SerialName("destination_address") val destinationAddress: String? = null,
    @SerialName("destination_amount") val destinationAmount: String? = null,
    @SerialName("network_fee") val networkFee: IntegrationFeeAmount? = null,
    val message: String? = null,
)
