/*
 * Deserialized onramp session; JSON must carry url and service_provider, while missing id or
 * external_id become null.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnrampSessionResponse(
    val url: String,
    @SerialName("service_provider") val serviceProvider: String,
    val id: String? = null,
    @SerialName("external_id") val externalId: String? = null
)
