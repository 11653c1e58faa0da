/*
 * Lists the supported chains, serialized as lowercase names; toString returns the same names, and
 * fromString parses them back.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChainType {
    @SerialName("ethereum") ETHEREUM,
    @SerialName("solana") SOLANA,
    @SerialName("bitcoin") BITCOIN;

    override fun toString(): String = when (this) {
        ETHEREUM -> "ethereum"
        SOLANA -> "solana"
        BITCOIN -> "bitcoin"
    }

    companion object {
        /**
         * Lowercases the input first, so "Solana" yields SOLANA, while any unknown name such as
         * "tron" yields null instead of throwing.
         */
        fun fromString(value: String): ChainType? = when (value.lowercase()) {
            "ethereum" -> ETHEREUM
            "solana" -> SOLANA
            "bitcoin" -> BITCOIN
            else -> null
        }
    }
}
