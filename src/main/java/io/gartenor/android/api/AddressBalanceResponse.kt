/*
 * Decodes a JSON record of one address's balance for one token on a given chain.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing balance key decodes to null through its default.
 */
@Serializable
data class AddressBalanceResponse(
    val address: String,
    @SerialName("chain_type") val chainType: String,
    @SerialName("chain_id") val chainId: String,
    @SerialName("token_address") val tokenAddress: String,
    val balance: TokenBalance? = null,
)
