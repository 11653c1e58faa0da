/*
 * Runs the holdings load by delegating, argument for argument, to loadHoldings, with nothing added
 * or changed.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration

/**
 * The MutableState holders are passed as the same objects, so anything loadHoldings writes into
 * them is seen by whoever owns those states.
 */
private suspend fun CoinbaseLoadHoldings16(configuration: DepositConfiguration, screen: MutableState<ConnectScreen>, isLoadingHoldings: MutableState<Boolean>, holdingsError: MutableState<String>, holdings: MutableState<List<io.gartenor.android.api.ExchangeHolding>>, exchangeListBalance: MutableState<Double>, destinationBalance: MutableState<String>) {
    loadHoldings(configuration = configuration, screen = screen, isLoadingHoldings = isLoadingHoldings, holdingsError = holdingsError, holdings = holdings, exchangeListBalance = exchangeListBalance, destinationBalance = destinationBalance)
}
