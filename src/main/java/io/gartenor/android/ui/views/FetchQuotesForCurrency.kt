/*
 * Refreshes onramp quotes after the user picks a new fiat currency. It reads the amount, detected
 * region and currency list from Compose state, then resolves the matching FiatCurrency and its
 * symbol. All of this goes to fetchOnrampQuotes. Results come back only through the passed
 * lambdas, which write loading, error and validation state and route quotes into
 * applyQuotesSuccess.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.OnrampQuote

@Suppress("LongParameterList")
internal suspend fun fetchQuotesForCurrency(
    newCurrency: String,
    token: DefaultTokenResponse,
    configuration: DepositConfiguration,
    amountState: MutableState<String>,
    detectedCountryCodeState: MutableState<String?>,
    detectedSubdivisionCodeState: MutableState<String?>,
    fiatCurrenciesState: MutableState<List<FiatCurrency>>,
    isLoadingQuotesState: MutableState<Boolean>,
    quotesErrorState: MutableState<String?>,
    amountValidationErrorState: MutableState<String?>,
    quotesState: MutableState<List<OnrampQuote>>,
    hasManualProviderSelectionState: MutableState<Boolean>,
    selectedProviderState: MutableState<OnrampQuote?>,
    isAutoSelectedState: MutableState<Boolean>,
    countdownState: MutableIntState,
) {
    // State values are read once, before the suspending call, so edits made while quotes load do
    // not change this request's inputs.
    val amount = amountState.value
    val detectedCountryCode = detectedCountryCodeState.value
    val detectedSubdivisionCode = detectedSubdivisionCodeState.value
    val publishableKey = configuration.publishableKey
    // Only the list side is lowercased in the match below. So "usd" finds a "USD" entry, while
    // "USD" finds nothing and leaves currency null, which is passed on unchanged.
    val fiatCurrencies = fiatCurrenciesState.value
    // The new currency code is expected in lowercase.
    val currency = fiatCurrencies.firstOrNull { it.currencyCode.lowercase() == newCurrency }
    val currencySymbol = getCurrencySymbol(newCurrency)

    // Arguments and the four callbacks are positional, so their order must follow
    // fetchOnrampQuotes's parameter order exactly.
    fetchOnrampQuotes(
        amount,
        newCurrency,
        detectedCountryCode,
        detectedSubdivisionCode,
        token,
        publishableKey,
        currency,
        currencySymbol,
        { isLoadingQuotesState.value = it },
        { quotesErrorState.value = it },
        { amountValidationErrorState.value = it },
        { quotes ->
            quotesState.applyQuotesSuccess(
                hasManualProviderSelectionState,
                selectedProviderState,
                isAutoSelectedState,
                countdownState,
                quotes,
                true,
            )
        },
    )
}
