/*
 * Resolves, for the chosen holding's currency, the network the exchange sends it on to reach the
 * configured destination token, and the minimum deposit in USD on that network, then shows the
 * amount screen. A failure shows the error screen.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.SupportedToken

internal suspend fun fetchMinDepositAndResolveNetwork(
    configuration: DepositConfiguration,
    supportedTokens: List<SupportedToken>,
    screen: MutableState<ConnectScreen>,
    isLoadingMinDeposit: MutableState<Boolean>,
    resolvedSourceNetwork: MutableState<String>,
    resolvedSourceChainType: MutableState<String>,
    minDepositUsd: MutableState<Double?>,
    symbol: String,
) {
    isLoadingMinDeposit.value = true
    try {
        // Destination fields that are not configured are sent empty, and the API decides.
        val response = APIClient.shared.getTransferDefaultToken(
            sourceCurrency = symbol,
            destinationTokenAddress = configuration.destinationTokenAddress.orEmpty(),
            destinationChainId = configuration.destinationChainId.orEmpty(),
            destinationChainType = configuration.destinationChainType?.toString().orEmpty(),
            publishableKey = configuration.publishableKey,
        )
        resolvedSourceNetwork.value = response.sourceNetwork
        resolvedSourceChainType.value = response.sourceChainType.orEmpty()
        // The minimum is that of the supported token's chain named like the network, else the
        // lowest of its chains; an unsupported symbol has none.
        val chains = supportedTokens.firstOrNull { it.symbol.equals(symbol, ignoreCase = true) }?.chains.orEmpty()
        val networkName = response.sourceNetworkDisplayName ?: response.sourceNetwork
        minDepositUsd.value = (chains.firstOrNull { it.chainName.equals(networkName, ignoreCase = true) }
            ?.minimumDepositAmountUsd ?: chains.minOfOrNull { it.minimumDepositAmountUsd })
        screen.value = ConnectScreen.EnterAmount
    } catch (e: Exception) {
        screen.value = ConnectScreen.Error(e.message ?: "Failed to resolve the network")
    }
    isLoadingMinDeposit.value = false
}
