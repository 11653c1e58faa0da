/*
 * Serializable config whose networks JSON field decodes into a list of FeaturedToken entries.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class TransferCryptoConfig(
    val networks: List<FeaturedToken>,
)
