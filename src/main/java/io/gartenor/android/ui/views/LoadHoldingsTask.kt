/*
 * Captures a deposit configuration and six Compose state holders, then forwards them unchanged to
 * loadHoldings when invoked, so a caller can start the load as a no-argument suspend call.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.ExchangeHolding

internal class LoadHoldingsTask(
    private val configuration: DepositConfiguration,
    private val screen: MutableState<ConnectScreen>,
    private val isLoadingHoldings: MutableState<Boolean>,
    private val holdingsError: MutableState<String>,
    private val holdings: MutableState<List<ExchangeHolding>>,
    private val exchangeListBalance: MutableState<Double>,
    private val destinationBalance: MutableState<String>,
) {
    /**
     * The state holders are shared with the UI, so anything loadHoldings writes to them is seen by
     * the composables that read them.
     */
    suspend operator fun invoke() {
        loadHoldings(
            configuration,
            screen,
            isLoadingHoldings,
            holdingsError,
            holdings,
            exchangeListBalance,
            destinationBalance
        )
    }
}
