/*
 * Defines the JSON body for a deposit-address creation request, with each property mapped to a
 * snake_case key. Callers must supply only the external user id and recipient address; the
 * destination fields fall back to fixed defaults.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * If the Json instance keeps kotlinx.serialization's default encodeDefaults=false, properties
 * still equal to their defaults are left out of the encoded body, including the three destination
 * fields and a null clientMetadata.
 */
@Serializable
data class CreateDepositAddressRequest(
    @SerialName("external_user_id")
    val externalUserId: String,

    @SerialName("destination_chain_type")
    val destinationChainType: String = "ethereum",

    @SerialName("destination_chain_id")
    val destinationChainId: String = "8453",

    @SerialName("destination_token_address")
    val destinationTokenAddress: String = "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913",

    @SerialName("recipient_address")
    val recipientAddress: String,

    @SerialName("client_metadata")
    val clientMetadata: Map<String, JsonElement>? = null
)
