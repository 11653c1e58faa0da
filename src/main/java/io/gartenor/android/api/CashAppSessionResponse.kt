/*
 * Holds a decoded Cash App session; id, url and status must be present in the JSON, while the
 * other fields default to null when absent.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashAppSessionResponse(
    val id: String,
    @SerialName("external_id") val externalId: String? = null,
    val url: String,
    val status: CashAppSessionStatus,
    @SerialName("destination_amount") val destinationAmount: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
