/*
 * Serializable wrapper holding an ExchangeHolding list under the JSON key "data".
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ExchangeHoldingsResponse(
    val data: List<ExchangeHolding>,
)
