/*
 * Decodes a transfer-creation reply with kotlinx.serialization; only id and status are required,
 * and decoding fails if either is absent, while other fields default to null.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateTransferResponse(
    val id: String,
    val status: String,
    @SerialName("integration_provider") val integrationProvider: String? = null,
    val currency: String? = null,
    val amount: String? = null,
    @SerialName("destination_address") val destinationAddress: String? = null,
    val network: String? = null,
    @SerialName("fee_included") val feeIncluded: Boolean? = null,
    @SerialName("estimated_network_fee") val estimatedNetworkFee: IntegrationFeeAmount? = null,
    @SerialName("destination_amount") val destinationAmount: String? = null,
    @SerialName("total_amount") val totalAmount: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
