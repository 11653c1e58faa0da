/*
 * Carries an address and its chain type, serialized with a snake_case chain_type key.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AddressBalancesRequest(
    val address: String,
    @SerialName("chain_type") val chainType: String,
)
