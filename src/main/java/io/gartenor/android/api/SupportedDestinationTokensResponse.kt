/*
 * Serializable public wrapper mapping a JSON object's data array to DestinationToken entries.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class SupportedDestinationTokensResponse(val data: List<DestinationToken>)
