package io.gartenor.android

import io.gartenor.android.api.ChainType
import io.gartenor.android.ui.GartenorAppearance

/**
 * Configuration for the withdraw flow.
 */
data class WithdrawConfiguration(
    val externalUserId: String,
    val publishableKey: String,
    val senderAddress: String,
    val modalTitle: String = "Withdraw Crypto",
    val sourceChainType: ChainType,
    val sourceChainId: String,
    val sourceTokenAddress: String,
    val sourceTokenSymbol: String? = null,
    val recipientAddress: String? = null,
    val defaultDestinationChainType: String? = null,
    val defaultDestinationChainId: String? = null,
    val defaultDestinationTokenAddress: String? = null,
    val defaultDestinationSymbol: String? = null,
    val theme: GartenorTheme = GartenorTheme.DARK,
    val appearance: GartenorAppearance? = null,
    val withdraw: suspend (WithdrawTransactionInfo) -> Unit
)
