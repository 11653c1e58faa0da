/*
 * Loads deposit wallets into Compose state, preferring a non-empty preloaded list and otherwise
 * requesting deposit addresses for the configured user and destination, with failures reported
 * through the quotes error state instead of thrown.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.Wallet

internal suspend fun loadWallets(
    preloadedWallets: List<Wallet>,
    configuration: DepositConfiguration,
    wallets: MutableState<List<Wallet>>,
    isLoadingWallets: MutableState<Boolean>,
    quotesError: MutableState<String?>
) {
    if (preloadedWallets.isNotEmpty()) {
        wallets.value = preloadedWallets
        isLoadingWallets.value = false
        return
    }

    try {
        wallets.value = requestDepositWallets(configuration)
    } catch (_: Exception) {
        quotesError.value = "Failed to load wallet addresses"
    }
    isLoadingWallets.value = false
}

/**
 * Requests the deposit wallets for the configured user and destination. With no destination chain
 * type configured the chain falls back to "ethereum", while chain id and token address are passed
 * even when null.
 */
internal suspend fun requestDepositWallets(configuration: DepositConfiguration): List<Wallet> =
    APIClient.shared.createDepositAddress(
        externalUserId = configuration.externalUserId,
        destinationChainType = configuration.destinationChainType?.toString() ?: "ethereum",
        destinationChainId = configuration.destinationChainId,
        destinationTokenAddress = configuration.destinationTokenAddress,
        recipientAddress = configuration.recipientAddress,
        publishableKey = configuration.publishableKey
    ).data
