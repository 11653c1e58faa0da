/*
 * Serializable pair of an amount and currency, both kept as strings.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class IntegrationFeeAmount(
    val amount: String,
    val currency: String,
)
