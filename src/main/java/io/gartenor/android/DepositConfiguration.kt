package io.gartenor.android

import io.gartenor.android.api.ChainType
import io.gartenor.android.ui.GartenorAppearance

/**
 * Configuration for the Deposit modal
 */
data class DepositConfiguration(
    val externalUserId: String,
    val publishableKey: String,
    val modalTitle: String = "Deposit Crypto",
    // Destination token symbol for auto-selection in bridge (e.g., "USDC")
    val destinationTokenSymbol: String? = null,
    /**
     * Optional recipient address to pre-populate the deposit flow.
     *
     * @example
     * ```kotlin
     * val config = DepositConfiguration(
     *     externalUserId = "user_123",
     *     publishableKey = "pk_xxx",
     *     recipientAddress = "0x0000000000000000000000000000000000000001",
     *     destinationChainType = ChainType.EVM,
     *     destinationChainId = "8453",                          // Base Chain ID
     *     destinationTokenAddress = "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913"  // USDC
     * )
     * ```
     */
    val recipientAddress: String? = null,
    // The chain type for the recipient wallet (e.g., "evm", "solana", "sui")
    val destinationChainType: ChainType? = null,
    // Optional - The destination chain ID (e.g., "8453" for Base).
    val destinationChainId: String? = null,
    // Optional - The destination token contract address (e.g., USDC on Base).
    val destinationTokenAddress: String? = null,
    val hideDepositTracker: Boolean = false,
    /**
     * Optional theme for the deposit modal.
     *
     * Defaults to [GartenorTheme.DARK].
     */
    val theme: GartenorTheme = GartenorTheme.DARK,
    // Default chain to pre-select when deposit modal opens (e.g., "evm", "solana")
    val defaultChainType: String? = null,
    // Default chain ID to pre-select (e.g., "8453" for Base)
    val defaultChainId: String? = null,
    // Default token to pre-select
    val defaultTokenAddress: String? = null,
    // Whether to show the user's token balance in the deposit flow header
    val showBalance: Boolean = true,
    /**
     * Deposit confirmation behavior.
     *
     * Defaults to [DepositConfirmationMode.AUTO_UI].
     */
    val depositConfirmationMode: DepositConfirmationMode = DepositConfirmationMode.AUTO_UI,
    /**
     * Show the "Pay with Cash App" payment method in the deposit modal.
     *
     * Defaults to `false`.
     */
    val enablePayWithCashApp: Boolean = false,
    /**
     * Show the "Deposit from Exchange" option in the deposit modal.
     *
     * Defaults to `false`.
     */
    val enableConnectExchange: Boolean = false,
    /**
     * Deposit menu presentation mode.
     *
     * Defaults to [DepositMenuDisplay.STACKED].
     */
    val depositMenuDisplay: DepositMenuDisplay = DepositMenuDisplay.STACKED,
    /**
     * Optional email to pre-fill the deposit modal's quote-request form.
     */
    val prefilledEmail: String? = null,
    /**
     * Optional appearance configuration for typography, fonts, accent color,
     * and logo.
     */
    val appearance: GartenorAppearance? = null
)
