package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for looking up existing deposit addresses. Flat 6-field shape.
 */
@Serializable
public data class ExistingDepositAddressesRequest(
    @SerialName("external_user_id") public val externalUserId: String,
    @SerialName("destination_chain_type") public val destinationChainType: String,
    @SerialName("destination_chain_id") public val destinationChainId: String,
    @SerialName("destination_token_address") public val destinationTokenAddress: String,
    @SerialName("recipient_address") public val recipientAddress: String,
    @SerialName("action_type") public val actionType: String? = null,
)
