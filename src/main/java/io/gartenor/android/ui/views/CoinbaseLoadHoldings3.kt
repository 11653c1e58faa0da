/*
 * Wraps loadHoldings in a file-private suspend function that adds no logic of its own.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration

private suspend fun CoinbaseLoadHoldings3(configuration: DepositConfiguration, screen: MutableState<ConnectScreen>, isLoadingHoldings: MutableState<Boolean>, holdingsError: MutableState<String>, holdings: MutableState<List<io.gartenor.android.api.ExchangeHolding>>, exchangeListBalance: MutableState<Double>, destinationBalance: MutableState<String>) {
    // Named arguments tie each value to the loadHoldings parameter of the same name, so reordering
    // this list cannot mix up the seven values.
    loadHoldings(configuration = configuration, screen = screen, isLoadingHoldings = isLoadingHoldings, holdingsError = holdingsError, holdings = holdings, exchangeListBalance = exchangeListBalance, destinationBalance = destinationBalance)
}
