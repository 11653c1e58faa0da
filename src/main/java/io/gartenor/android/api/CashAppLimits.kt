package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cash App transaction limits.
 */
@Serializable
data class CashAppLimits(
    @SerialName("minimum_amount")
    val minimumAmount: Double,

    @SerialName("maximum_amount")
    val maximumAmount: Double? = null,

    val currency: String
)
