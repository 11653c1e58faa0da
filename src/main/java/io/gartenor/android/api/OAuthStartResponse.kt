/*
 * Decoded start of an OAuth flow: the authorize URL to open in the browser and the state that
 * authenticateOAuth is later called with.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class OAuthStartResponse(
    val url: String,
    val state: String,
)
