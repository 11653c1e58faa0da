/*
 * Decodes a JSON object naming a source network into this class, mapping its snake_case keys
 * through SerialName.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only source_network is required; the two other fields default to null, so JSON that omits them
 * still decodes.
 */
@Serializable
data class TransferDefaultTokenResponse(
    @SerialName("source_network") val sourceNetwork: String,
    // Human-readable chain name for `sourceNetwork`.
    @SerialName("source_network_display_name") val sourceNetworkDisplayName: String? = null,
    // Chain type of `sourceNetwork`.
    @SerialName("source_chain_type") val sourceChainType: String? = null,
)
