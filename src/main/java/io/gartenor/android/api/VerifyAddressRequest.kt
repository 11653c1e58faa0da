/*
 * Holds a chain, token address and recipient address, which encode to a JSON object with
 * snake_case keys.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All four fields are required strings with no defaults.
 */
@Serializable
data class VerifyAddressRequest(
    @SerialName("chain_type") val chainType: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("token_address") val tokenAddress: String,
    @SerialName("recipient_address") val recipientAddress: String,
)
