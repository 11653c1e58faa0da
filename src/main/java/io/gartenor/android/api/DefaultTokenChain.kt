/*
 * Holds one chain decoded from snake_case JSON keys: its id, name, type and optional icon links.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the icon fields default to null and may be absent; decoding fails when a chain key is
 * missing.
 */
@Serializable
data class DefaultTokenChain(
    @SerialName("icon_url") val iconUrl: String? = null,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
    @SerialName("chain_id") val chainId: String,
    @SerialName("chain_name") val chainName: String,
    @SerialName("chain_type") val chainType: String
)
