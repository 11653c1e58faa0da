/*
 * Holds a decoded IP lookup result: country codes and name, optional region, and the looked-up
 * address.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing state or subdivision_code decodes as null, but any other missing key fails decoding.
 */
@Serializable
data class IpAddressResponse(
    val alpha2: String,
    val alpha3: String,
    val country: String,
    val state: String? = null,
    @SerialName("subdivision_code") val subdivisionCode: String? = null,
    @SerialName("ip_address") val ipAddress: String,
)
