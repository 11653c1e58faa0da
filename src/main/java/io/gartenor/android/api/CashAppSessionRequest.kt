/*
 * Holds the JSON body for a Cash App session request, mapping each Kotlin property to a snake_case
 * key through kotlinx.serialization.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must supply the user id, recipient address and source amount, all as strings. Whether
 * the defaulted destination fields and the null externalId are written out depends on the Json
 * instance's encodeDefaults and explicitNulls settings.
 */
@Serializable
data class CashAppSessionRequest(
    @SerialName("external_user_id") val externalUserId: String,
    @SerialName("destination_chain_type") val destinationChainType: String = "ethereum",
    @SerialName("destination_chain_id") val destinationChainId: String = "8453",
    @SerialName("destination_token_address") val destinationTokenAddress: String =
        "0x833589fCD6eDb6E08f4c7C32D4f71b54bdA02913",
    @SerialName("recipient_address") val recipientAddress: String,
    @SerialName("source_amount") val sourceAmount: String,
    @SerialName("external_id") val externalId: String? = null,
)
