/*
 * Serializable JSON request body that sends an access token under the key access_token.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenRefreshRequest(@SerialName("access_token") val accessToken: String)
