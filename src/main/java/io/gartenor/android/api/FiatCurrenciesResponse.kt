/*
 * Serializable holder for fiat currencies plus a list of preferred strings.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class FiatCurrenciesResponse(
    val data: List<FiatCurrency>,
    val preferred: List<String>,
)
