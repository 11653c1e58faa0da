/*
 * Serializable holder for a list of payment networks, decoded by kotlinx.serialization.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentNetworksConfig(val networks: List<PaymentNetwork>)
