/*
 * Delegates the holdings load for the given deposit configuration to loadHoldings, keeping every
 * argument as received.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration

/**
 * Nothing here catches anything, so any exception or cancellation from loadHoldings propagates out
 * of this function unchanged.
 */
private suspend fun CoinbaseLoadHoldings6(configuration: DepositConfiguration, screen: MutableState<ConnectScreen>, isLoadingHoldings: MutableState<Boolean>, holdingsError: MutableState<String>, holdings: MutableState<List<io.gartenor.android.api.ExchangeHolding>>, exchangeListBalance: MutableState<Double>, destinationBalance: MutableState<String>) {
    loadHoldings(configuration = configuration, screen = screen, isLoadingHoldings = isLoadingHoldings, holdingsError = holdingsError, holdings = holdings, exchangeListBalance = exchangeListBalance, destinationBalance = destinationBalance)
}
