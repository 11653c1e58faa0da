/*
 * Reads the list of onramp quotes held under a JSON response's data key.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class OnrampQuotesResponse(
    val data: List<OnrampQuote>
)
