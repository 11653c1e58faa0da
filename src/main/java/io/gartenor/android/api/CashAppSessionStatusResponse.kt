/*
 * Decodes a session status plus an optional updated_at string, which is null when the field is
 * absent.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CashAppSessionStatusResponse (
    val status: CashAppSessionStatus,
    @SerialName("updated_at")
    val updatedAt: String? = null
)
