/*
 * Serializable body naming the integration provider whose OAuth flow starts.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthStartRequest(
    @SerialName("integration_provider") val integrationProvider: String,
)
