/*
 * Holds one selected holding together with the configuration, the supported token list and four
 * state holders, and on invocation passes them to fetchMinDepositAndResolveNetwork, with the
 * holding's currency as the symbol.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.api.SupportedToken

internal class FetchMinDepositTask(
    private val holding: ExchangeHolding,
    private val configuration: DepositConfiguration,
    private val supportedTokens: List<SupportedToken>,
    private val screen: MutableState<ConnectScreen>,
    private val isLoadingMinDeposit: MutableState<Boolean>,
    private val resolvedSourceNetwork: MutableState<String>,
    private val resolvedSourceChainType: MutableState<String>,
    private val minDepositUsd: MutableState<Double?>,
) {
    suspend operator fun invoke() {
        // Named arguments keep the several MutableState parameters from being swapped by position;
        // only holding.currency is taken from the holding, and none of its other fields are
        // passed.
        fetchMinDepositAndResolveNetwork(
            configuration = configuration,
            supportedTokens = supportedTokens,
            screen = screen,
            isLoadingMinDeposit = isLoadingMinDeposit,
            resolvedSourceNetwork = resolvedSourceNetwork,
            resolvedSourceChainType = resolvedSourceChainType,
            minDepositUsd = minDepositUsd,
            symbol = holding.currency,
        )
    }
}
