package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Address balance request details
 */
@Serializable
data class AddressBalanceRequest(
    val address: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("token_address") val tokenAddress: String
)
