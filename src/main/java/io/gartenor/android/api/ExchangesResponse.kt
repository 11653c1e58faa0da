/*
 * Serializable wrapper holding an Exchange list under the JSON key "data".
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class ExchangesResponse(
    val data: List<Exchange>,
)
