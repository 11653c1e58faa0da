/*
 * Serializable response whose data field holds a list of AutoSwapResponse entries.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class QueryExecutionsResponse(
    val data: List<AutoSwapResponse>,
)
