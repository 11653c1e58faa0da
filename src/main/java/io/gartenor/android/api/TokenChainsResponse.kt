/*
 * Decodes a JSON object whose top-level data key holds the chain list.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class TokenChainsResponse(
    val data: List<TokenChain>,
)
