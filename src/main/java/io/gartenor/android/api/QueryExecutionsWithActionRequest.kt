/*
 * Serializable request body pairing a user identifier with an unconstrained action type string,
 * sent as external_user_id and action_type.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QueryExecutionsWithActionRequest(
    @SerialName("external_user_id")
    val externalUserId: String,
    @SerialName("action_type")
    val actionType: String,
)
