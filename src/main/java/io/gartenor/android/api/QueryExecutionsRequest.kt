/*
 * Serializable request body holding one user identifier, sent as external_user_id.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueryExecutionsRequest(
    @SerialName("external_user_id")
    val externalUserId: String,
)
