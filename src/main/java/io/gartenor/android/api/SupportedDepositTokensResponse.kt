/*
 * Serializable wrapper mapping a JSON object's data array to SupportedToken entries.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class SupportedDepositTokensResponse(val data: List<SupportedToken>)
