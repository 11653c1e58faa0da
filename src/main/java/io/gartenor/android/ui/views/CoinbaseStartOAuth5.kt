/*
 * Starts the OAuth flow by forwarding the configuration, Android context and view, coroutine scope
 * and all state holders to startOAuthFlow without changing any of them.
 */
package io.gartenor.android.ui.views

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * File-private and suspend, it returns when startOAuthFlow does. The caller's scope is passed in
 * as-is, so coroutines launched in it share that scope's lifetime and cancellation.
 */
private suspend fun CoinbaseStartOAuth5(configuration: DepositConfiguration, context: Context, oauthState: MutableState<String?>, scope: CoroutineScope, oauthPollingJob: MutableState<Job?>, exchanges: List<io.gartenor.android.api.Exchange>, selectedExchange: MutableState<io.gartenor.android.api.Exchange?>, screen: MutableState<ConnectScreen>, view: View, isLoadingExchangeBalance: MutableState<Boolean>, exchangeListBalance: MutableState<Double>) {
    startOAuthFlow(configuration = configuration, context = context, oauthState = oauthState, scope = scope, oauthPollingJob = oauthPollingJob, exchanges = exchanges, selectedExchange = selectedExchange, screen = screen, view = view, isLoadingExchangeBalance = isLoadingExchangeBalance, exchangeListBalance = exchangeListBalance)
}
