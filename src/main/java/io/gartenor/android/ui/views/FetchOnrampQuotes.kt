/*
 * Checks an entered fiat amount against the currency's minimum and maximum and, when it passes,
 * asks the API for onramp quotes into the default token. Nothing is returned: loading, error,
 * validation and the quotes themselves go back through the four writebacks, so the caller decides
 * which state each one sets.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.APIClient
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.OnrampQuote
import io.gartenor.android.api.OnrampQuotesRequest

/**
 * Validates [amountString] against [fiatCurrency]'s limits, then fetches quotes.
 *
 * An empty or non-numeric amount clears the validation message and requests nothing; an amount
 * outside the limits sets the validation message and requests nothing. With no [fiatCurrency]
 * there are no limits to check.
 */
@Suppress("LongParameterList")
internal suspend fun fetchOnrampQuotes(
    amountString: String,
    currency: String,
    detectedCountryCode: String?,
    detectedSubdivisionCode: String?,
    token: DefaultTokenResponse,
    publishableKey: String,
    fiatCurrency: FiatCurrency?,
    currencySymbol: String,
    loadingWriteback: (Boolean) -> Unit,
    errorWriteback: (String?) -> Unit,
    validationWriteback: (String?) -> Unit,
    successWriteback: (List<OnrampQuote>) -> Unit,
) {
    val amount = amountString.toDoubleOrNull()
    if (amount == null || amount <= 0) {
        validationWriteback(null)
        return
    }
    val minimum = fiatCurrency?.minimumAmount
    val maximum = fiatCurrency?.maximumAmount
    if (minimum != null && amount < minimum) {
        validationWriteback("Minimum amount is $currencySymbol${formatFiatAmount(minimum)}")
        return
    }
    if (maximum != null && amount > maximum) {
        validationWriteback("Maximum amount is $currencySymbol${formatFiatAmount(maximum)}")
        return
    }
    validationWriteback(null)

    loadingWriteback(true)
    errorWriteback(null)
    try {
        val response = APIClient.shared.getOnrampQuotes(
            OnrampQuotesRequest(
                sourceAmount = amountString,
                sourceCurrency = currency,
                destinationCurrency = token.destinationCurrency,
                destinationNetwork = token.destinationNetwork,
                // The request needs a country; without a detected one the quotes are for the US.
                countryCode = detectedCountryCode ?: "US",
                subdivisionCode = detectedSubdivisionCode,
            ),
            publishableKey,
        )
        if (response.data.isEmpty()) errorWriteback("No quotes available for this amount")
        successWriteback(response.data)
    } catch (_: Exception) {
        errorWriteback("Failed to fetch quotes")
    }
    loadingWriteback(false)
}

/**
 * Whole amounts lose their decimals ("20"), others keep them ("20.5").
 */
internal fun formatFiatAmount(amount: Double): String =
    if (amount % 1.0 == 0.0) amount.toLong().toString() else amount.toString()
