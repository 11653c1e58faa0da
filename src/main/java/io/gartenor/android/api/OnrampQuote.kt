/*
 * Holds one onramp quote decoded from JSON, with @SerialName mapping its snake_case keys to
 * properties. Amounts, currencies, network, provider and iconUrl are required; fees, rates and the
 * other details default to null when absent. Icon choice is handed to resolveIconUrl.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, decoding fails when a property without a default is missing from the
 * input, while a missing defaulted property takes its null default.
 */
@Serializable
data class OnrampQuote(
    @SerialName("transaction_type") val transactionType: String,
    @SerialName("payment_method_type") val paymentMethodType: String? = null,
    @SerialName("source_amount") val sourceAmount: Double,
    @SerialName("source_amount_without_fees") val sourceAmountWithoutFees: Double? = null,
    @SerialName("fiat_amount_without_fees") val fiatAmountWithoutFees: Double? = null,
    @SerialName("destination_amount_without_fees") val destinationAmountWithoutFees: Double? = null,
    @SerialName("source_currency") val sourceCurrency: String,
    @SerialName("country_code") val countryCode: String,
    @SerialName("total_fee") val totalFee: Double? = null,
    @SerialName("network_fee") val networkFee: Double? = null,
    @SerialName("transaction_fee") val transactionFee: Double? = null,
    @SerialName("destination_amount") val destinationAmount: Double,
    @SerialName("destination_currency") val destinationCurrency: String,
    @SerialName("destination_network") val destinationNetwork: String,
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
    // Passes both the iconUrls list and the single iconUrl to resolveIconUrl, so the result is
    // whatever it picks; callers passing no format ask for PNG.
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        return resolveIconUrl(iconUrls, iconUrl, preferredFormat)
    }
}
