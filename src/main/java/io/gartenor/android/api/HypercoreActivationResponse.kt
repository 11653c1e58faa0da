package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hypercore activation response.
 */
@Serializable
data class HypercoreActivationResponse(
    /**
     * Denotes whether the user exists or not.
     */
    @SerialName("user_exists") val userExists: Boolean,

    /**
     * User activation fee.
     */
    @SerialName("activation_fee") val activationFee: Double,

    /**
     * Denotes whether the address is sanctioned or not.
     */
    @SerialName("is_sanctioned") val isSanctioned: Boolean,

    /**
     * Denotes whether activation fee for the user is sponsored or not.
     */
    val sponsored: Boolean = false
)
