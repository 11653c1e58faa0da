/*
 * Describes one quote returned as JSON and decoded with kotlinx.serialization, with each
 * snake_case key mapped to a camelCase property. The only behaviour is picking an icon URL from
 * the decoded icon data.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults are required, so decoding fails if any of those keys is missing.
 * Nullable properties default to null, so their keys may be absent.
 */
@Serializable
data class MeldQuote(
    @SerialName("transaction_type") val transactionType: String,
    @SerialName("payment_method_type") val paymentMethodType: String,
    @SerialName("source_amount") val sourceAmount: Double,
    @SerialName("source_amount_without_fees") val sourceAmountWithoutFees: Double? = null,
    @SerialName("fiat_amount_without_fees") val fiatAmountWithoutFees: Double? = null,
    @SerialName("destination_amount_without_fees") val destinationAmountWithoutFees: Double? = null,
    @SerialName("source_currency_code") val sourceCurrencyCode: String,
    @SerialName("country_code") val countryCode: String,
    @SerialName("total_fee") val totalFee: Double? = null,
    @SerialName("network_fee") val networkFee: Double? = null,
    @SerialName("transaction_fee") val transactionFee: Double? = null,
    @SerialName("destination_amount") val destinationAmount: Double,
    @SerialName("destination_currency_code") val destinationCurrencyCode: String,
    @SerialName("exchange_rate") val exchangeRate: Double? = null,
    @SerialName("customer_score") val customerScore: Double? = null,
    @SerialName("service_provider") val serviceProvider: String,
    @SerialName("service_provider_display_name") val serviceProviderDisplayName: String,
    @SerialName("institution_name") val institutionName: String? = null,
    @SerialName("low_kyc") val lowKyc: Boolean? = null,
    @SerialName("partner_fee") val partnerFee: Double? = null,
    @SerialName("icon_url") val iconUrl: String,
    @SerialName("icon_urls") val iconUrls: List<IconUrlInfo>? = null,
) {
    // Passes the optional iconUrls list, the required single iconUrl and the requested format to
    // resolveIconUrl. The format defaults to PNG when the caller gives none.
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String =
        resolveIconUrl(iconUrls, iconUrl, preferredFormat)
}
