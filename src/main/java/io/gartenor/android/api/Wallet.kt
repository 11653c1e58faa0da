package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Gartenor wallet (address + routing context).
 */
@Serializable
data class Wallet(
    val id: String,
    @SerialName("chain_type") val chainType: ChainType,
    @SerialName("address_type") val addressType: String? = null,
    val address: String,
    @SerialName("destination_chain_type") val destinationChainType: String,
    @SerialName("destination_chain_id") val destinationChainId: String,
    @SerialName("destination_token_address") val destinationTokenAddress: String,
    @SerialName("recipient_address") val recipientAddress: String,
    @SerialName("is_primary") val isPrimary: Boolean,
)
