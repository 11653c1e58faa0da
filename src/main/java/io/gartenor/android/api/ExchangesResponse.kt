/*
 * Serializable wrapper holding an Exchange list under the JSON key "data".
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
internal data class ExchangesResponse(
    val data: List<Exchange>,
)
