/*
 * Serializable wrapper holding an ExchangeHolding list under the JSON key "data".
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class ExchangeHoldingsResponse(
    val data: List<ExchangeHolding>,
)
