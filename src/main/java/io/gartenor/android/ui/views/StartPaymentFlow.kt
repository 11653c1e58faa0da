/*
 * Turns a chosen quote into a provider session. It builds a request from the quote, the entered
 * amount, the wallet address and the detected region, then asks the API client for a session. On
 * success it stores the session URL, records a polling anchor time and shows the web view. A busy
 * flag brackets the whole call. Failures are logged, shown as a quote error and passed to the
 * optional error callback.
 */
package io.gartenor.android.ui.views

import android.util.Log

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.OnrampQuote
import io.gartenor.android.api.OnrampSessionRequest
import io.gartenor.android.api.Wallet

/**
 * Creates an onramp session for the selected provider and opens its URL in the web view.
 */
internal suspend fun startPaymentFlow(
    provider: OnrampQuote,
    wallet: Wallet,
    configuration: DepositConfiguration,
    onDepositError: ((String, Exception) -> Unit)?,
    isCreatingSessionState: MutableState<Boolean>,
    amountState: MutableState<String>,
    detectedSubdivisionCodeState: MutableState<String?>,
    pollingAnchorMsState: MutableLongState,
    webViewUrlState: MutableState<String>,
    showWebViewState: MutableState<Boolean>,
    quotesErrorState: MutableState<String?>,
) {
    // This is set before the network call, and the finally block clears it on every path,
    // including failure.
    isCreatingSessionState.value = true
    try {
        // The country is uppercased, so "us" becomes "US". The subdivision may be null.
        // email gets prefilledEmail only when it is not blank, otherwise null.
        val request =
            OnrampSessionRequest(
                serviceProvider = provider.serviceProvider,
                countryCode = provider.countryCode.uppercase(),
                sourceCurrency = provider.sourceCurrency,
                sourceAmount = amountState.value,
                destinationCurrency = provider.destinationCurrency,
                destinationNetwork = provider.destinationNetwork,
                walletAddress = wallet.address,
                subdivisionCode = detectedSubdivisionCodeState.value,
                email =
                    configuration.prefilledEmail?.takeIf { it.isNotBlank() },
            )
        Log.d(
            "GartenorBuyCard",
            "Creating onramp session: provider=${provider.serviceProvider} country=${provider.countryCode} fiat=${provider.sourceCurrency} amount=${amountState.value} dest=${provider.destinationCurrency}@${provider.destinationNetwork} wallet=${wallet.address}",
        )
        val session =
            APIClient.shared.createOnrampSession(
                request = request,
                publishableKey = configuration.publishableKey,
            )
        Log.d("GartenorBuyCard", "Onramp session created: url=${session.url}")
        // The anchor is taken only once a session exists, so a failed creation leaves the earlier
        // anchor unchanged.
        pollingAnchorMsState.longValue = System.currentTimeMillis()
        webViewUrlState.value = session.url
        // The URL is assigned just before the flag, so the view is shown with the new session URL.
        showWebViewState.value = true
    } catch (e: Exception) {
        Log.e("GartenorBuyCard", "createOnrampSession failed", e)
        // Any exception from building the request or from the API call lands here. The same
        // message goes to the UI state and to the callback, and the callback is skipped when it is
        // null.
        quotesErrorState.value = "Failed to start payment flow"
        onDepositError?.invoke("Failed to start payment flow", e)
    } finally {
        isCreatingSessionState.value = false
    }
}
