/*
 * Forwards one suspending holdings load to loadHoldings, passing the caller's configuration and
 * every state holder through unchanged.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration

/**
 * Private to this file and suspend, so it must run inside a coroutine and returns only once
 * loadHoldings has finished.
 */
private suspend fun CoinbaseLoadHoldings15(configuration: DepositConfiguration, screen: MutableState<ConnectScreen>, isLoadingHoldings: MutableState<Boolean>, holdingsError: MutableState<String>, holdings: MutableState<List<io.gartenor.android.api.ExchangeHolding>>, exchangeListBalance: MutableState<Double>, destinationBalance: MutableState<String>) {
    loadHoldings(configuration = configuration, screen = screen, isLoadingHoldings = isLoadingHoldings, holdingsError = holdingsError, holdings = holdings, exchangeListBalance = exchangeListBalance, destinationBalance = destinationBalance)
}
