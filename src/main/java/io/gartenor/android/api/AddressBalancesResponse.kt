/*
 * Decodes an address, its chain type (JSON key chain_type) and its token balances from JSON.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddressBalancesResponse(
    val address: String,
    @SerialName("chain_type") val chainType: String,
    val balances: List<TokenBalance>,
)
