package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hypercore activation request.
 */
@Serializable
data class HypercoreActivationRequest(
    /**
     * Source address.
     */
    @SerialName("source_address") val sourceAddress: String,

    /**
     * Activation recipient address.
     */
    @SerialName("recipient_address") val recipientAddress: String
)
