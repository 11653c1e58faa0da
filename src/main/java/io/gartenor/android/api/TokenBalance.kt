/*
 * Carries one token's balance as decoded from an API JSON object, with amounts kept as strings.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs amount, is_eligible and token; the other keys may be absent and then default to
 * null.
 */
@Serializable
data class TokenBalance(
    val amount: String,
    @SerialName("amount_usd") val amountUsd: String? = null,
    @SerialName("exchange_rate") val exchangeRate: String? = null,
    @SerialName("is_eligible") val isEligible: Boolean,
    @SerialName("ineligibility_reason") val ineligibilityReason: String? = null,
    val token: TokenInfo,
)
