/*
 * Models the project configuration JSON, mapping its snake_case keys to Kotlin properties for
 * kotlinx.serialization decoding.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults are required, so decoding fails when asset_cdn_url, transfer_crypto
 * or payment_networks is absent; the null-defaulted blocked lists and project name may be omitted.
 */
@Serializable
data class ProjectConfigResponse(
    @SerialName("asset_cdn_url") val assetCdnUrl: String,
    @SerialName("transfer_crypto") val transferCrypto: TransferCryptoConfig,
    @SerialName("payment_networks") val paymentNetworks: PaymentNetworksConfig,
    @SerialName("blocked_country_codes") val blockedCountryCodes: List<String>? = null,
    @SerialName("blocked_country_subdivisions") val blockedCountrySubdivisions: List<BlockedCountrySubdivision>? = null,
    @SerialName("project_name") val projectName: String? = null,
)
