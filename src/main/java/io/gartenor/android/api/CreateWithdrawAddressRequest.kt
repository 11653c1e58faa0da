/*
 * Describes the JSON request body for creating a withdrawal address, serialized with
 * kotlinx.serialization under snake_case keys, with the destination chain, token and recipient
 * given as strings.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default kotlinx Json settings, an actionType left at "withdraw" is omitted from the output
 * unless encodeDefaults is enabled.
 */
@Serializable
internal data class CreateWithdrawAddressRequest(
    @SerialName("external_user_id") val externalUserId: String,
    @SerialName("destination_chain_type") val destinationChainType: String,
    @SerialName("destination_chain_id") val destinationChainId: String,
    @SerialName("destination_token_address") val destinationTokenAddress: String,
    @SerialName("recipient_address") val recipientAddress: String,
    @SerialName("action_type") val actionType: String = "withdraw",
)
