/*
 * Loads the connected exchange account's holdings into Compose state, using the access token kept
 * in IntegrationTokenStore, and shows the holdings screen while they load. Their total USD value
 * goes to the exchange list's balance and, formatted, to the holdings header. A failure is shown
 * through the holdings error state instead of thrown.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.APIError
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.api.IntegrationTokenStore

/**
 * The access token kept for the exchange this sheet connects; MissingRequiredField when none is.
 */
internal fun exchangeAccessToken(): String =
    IntegrationTokenStore.getShared().get(COINBASE_PROVIDER)?.accessToken
        ?: throw APIError.MissingRequiredField("access_token")

internal suspend fun loadHoldings(
    configuration: DepositConfiguration,
    screen: MutableState<ConnectScreen>,
    isLoadingHoldings: MutableState<Boolean>,
    holdingsError: MutableState<String>,
    holdings: MutableState<List<ExchangeHolding>>,
    exchangeListBalance: MutableState<Double>,
    destinationBalance: MutableState<String>,
) {
    screen.value = ConnectScreen.Holdings
    isLoadingHoldings.value = true
    // An empty string means no error.
    holdingsError.value = ""
    try {
        holdings.value = APIClient.shared.getExchangeHoldings(
            accessToken = exchangeAccessToken(),
            publishableKey = configuration.publishableKey,
        ).data
        // A holding without a parsable USD value counts as zero.
        val totalUsd = holdings.value.sumOf { it.amountUsd?.toDoubleOrNull() ?: 0.0 }
        exchangeListBalance.value = totalUsd
        destinationBalance.value = "$${totalUsd.formattedWithCommas()}"
    } catch (e: Exception) {
        holdingsError.value = e.message ?: "Failed to load holdings"
    }
    isLoadingHoldings.value = false
}
