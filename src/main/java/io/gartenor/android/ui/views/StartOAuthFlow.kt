/*
 * Connects an exchange account through OAuth. It asks the API to start OAuth for the chosen
 * exchange, shows the connecting screen and opens the returned authorize URL in the browser, then
 * polls authenticateOAuth with the returned state in a job of the caller's scope. Once an access
 * token comes back it is kept in IntegrationTokenStore under the exchange's provider, the
 * connected screen is shown and the account's total USD balance is loaded for the exchange list.
 * A failure shows the error screen.
 */
package io.gartenor.android.ui.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.APIError
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.api.StoredIntegration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val OAUTH_POLL_INTERVAL_MS = 2_000L

internal suspend fun startOAuthFlow(
    configuration: DepositConfiguration,
    context: Context,
    oauthState: MutableState<String?>,
    scope: CoroutineScope,
    oauthPollingJob: MutableState<Job?>,
    exchanges: List<Exchange>,
    selectedExchange: MutableState<Exchange?>,
    screen: MutableState<ConnectScreen>,
    view: View,
    isLoadingExchangeBalance: MutableState<Boolean>,
    exchangeListBalance: MutableState<Double>,
) {
    // With no exchange chosen yet, the first enabled one of the list is connected.
    val exchange = selectedExchange.value ?: exchanges.first { it.enabled }.also { selectedExchange.value = it }
    val start = try {
        APIClient.shared.startOAuth(exchange.serviceProvider, configuration.publishableKey).also {
            oauthState.value = it.state
            screen.value = ConnectScreen.Connecting
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(it.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    } catch (e: Exception) {
        screen.value = ConnectScreen.Error(e.message ?: "Failed to connect to ${exchange.name}")
        return
    }
    // A new flow replaces the polling of an earlier one; the job is cancelled when the sheet
    // leaves or the user goes back.
    oauthPollingJob.value?.cancel()
    oauthPollingJob.value = scope.launch {
        val accessToken = try {
            var auth = APIClient.shared.authenticateOAuth(start.state, configuration.publishableKey)
            // The answer carries no token while the user has not yet authorized in the browser.
            while (auth.accessToken == null) {
                delay(OAUTH_POLL_INTERVAL_MS)
                auth = APIClient.shared.authenticateOAuth(start.state, configuration.publishableKey)
            }
            val token = auth.accessToken!!
            IntegrationTokenStore.getShared().set(StoredIntegration(exchange.serviceProvider, token, auth.expiresAt))
            token
        } catch (e: APIError) {
            screen.value = ConnectScreen.Error(e.message ?: "Failed to connect to ${exchange.name}")
            return@launch
        }
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
        screen.value = ConnectScreen.Connected
        isLoadingExchangeBalance.value = true
        try {
            exchangeListBalance.value = APIClient.shared
                .getExchangeHoldings(accessToken, exchange.serviceProvider, configuration.publishableKey)
                .data.sumOf { it.amountUsd?.toDoubleOrNull() ?: 0.0 }
        } catch (_: APIError) {
            // Non-fatal: the exchange list shows "Connected" instead of a balance.
        }
        isLoadingExchangeBalance.value = false
    }
}
