/*
 * Serializable body carrying the OAuth state returned by startOAuth.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class OAuthAuthenticateRequest(
    val state: String,
)
