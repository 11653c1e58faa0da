/*
 * Serializable record of a provider's access token with optional expiry.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

/**
 * Because expiresAt defaults to null, input without it still decodes.
 */
@Serializable
data class StoredIntegration(
    val integrationProvider: String,
    val accessToken: String,
    val expiresAt: String? = null,
)
