/*
 * Decoded answer to an OAuth authenticate call: its status, and once the user has authorized in
 * the browser, the access token and its optional expiry.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * While the flow is still pending, access_token and expires_at are absent and decode to null.
 */
@Serializable
data class OAuthAuthenticateResponse(
    val status: String,
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
