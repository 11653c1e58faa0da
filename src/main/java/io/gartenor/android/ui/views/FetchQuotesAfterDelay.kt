/*
 * Waits half a second, then reads the current currency, region and key from Compose state and
 * requests onramp quotes. It also passes the fiat currency that matches the selected code. The
 * delay only acts as a debounce if the caller cancels a pending call when the input changes again.
 * Results come back through writeback lambdas that set the loading, error, validation and quote
 * state. On success, applyQuotesSuccess also updates the provider selection, the auto-select flag
 * and the countdown.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.OnrampQuote

import kotlinx.coroutines.delay

/**
 * Debounce, read current field values, then fetch.
 */
internal suspend fun fetchQuotesAfterDelay(
    amountString: String,
    token: DefaultTokenResponse,
    configuration: DepositConfiguration,
    currencySymbol: String,
    currencyState: MutableState<String>,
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
    // State is read after this delay, not before it, so a currency or region change made during
    // the wait is the one used for the fetch.
    delay(500)
    val currencyForFetch = currencyState.value
    val detectedCountryCode = detectedCountryCodeState.value
    val detectedSubdivisionCode = detectedSubdivisionCodeState.value
    val publishableKey = configuration.publishableKey
    // The match ignores case, so "usd" finds "USD". If no currency in the list matches,
    // fiatCurrency is null.
    val fiatCurrency =
        fiatCurrenciesState.value.firstOrNull {
            it.currencyCode.lowercase() == currencyState.value.lowercase()
        }

    // Each writeback only assigns the value it is given to its state. fetchOnrampQuotes decides
    // when, and whether, to call them.
    fetchOnrampQuotes(
        // The amount comes from the filtered text passed in, not from state, so it matches the edit
        // that started this call.
        amountString = amountString,
        currency = currencyForFetch,
        detectedCountryCode = detectedCountryCode,
        detectedSubdivisionCode = detectedSubdivisionCode,
        token = token,
        publishableKey = publishableKey,
        fiatCurrency = fiatCurrency,
        currencySymbol = currencySymbol,
        loadingWriteback = { isLoadingQuotesState.value = it },
        errorWriteback = { quotesErrorState.value = it },
        validationWriteback = { amountValidationErrorState.value = it },
        successWriteback = { quotesList ->
            quotesState.applyQuotesSuccess(
                hasManualSelectionState = hasManualProviderSelectionState,
                selectedProviderState = selectedProviderState,
                isAutoSelectedState = isAutoSelectedState,
                countdownState = countdownState,
                quotesList = quotesList,
                isQuotesContext = true,
            )
        },
    )
}
