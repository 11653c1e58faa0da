/*
 * Reads the list of quotes held under a JSON response's data key.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
public data class MeldQuotesResponse(
    val data: List<MeldQuote>
)
