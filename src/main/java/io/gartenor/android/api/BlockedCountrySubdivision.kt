/*
 * Pairs a country code with its subdivision codes, mapped from the snake_case JSON keys
 * country_code and subdivision_codes.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BlockedCountrySubdivision(
    @SerialName("country_code") val countryCode: String,
    @SerialName("subdivision_codes") val subdivisionCodes: List<String>,
)
