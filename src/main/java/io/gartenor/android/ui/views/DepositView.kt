/*
 * Builds the deposit screen's state and chooses what it shows. Several launched effects preload
 * the project config, exchanges, deposit wallets, supported tokens, IP data, fiat currencies and a
 * default on-ramp token, each keyed on the configuration fields its request uses. The results are
 * held in remembered state and handed to whichever bottom sheet is open. One boolean per sheet is
 * set by the open callbacks given to DepositMainContent and cleared by that sheet's back or
 * dismiss action. The allowed-country state picks between the loading, geo-blocked and main
 * content, and a block also closes every open sheet.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.DepositErrorData
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.IpAddressResponse
import io.gartenor.android.api.ProjectConfigResponse
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.api.Wallet
import io.gartenor.android.composables.rememberAllowedCountryState
import io.gartenor.android.ui.LocalGartenorTheme

// Deposit screen body: keeps the deposit state, starts the loading effects, shows the bottom
// sheets and picks the content to display.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DepositViewContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    modifier: Modifier = Modifier,
    callbacks: DepositCallbacks = DepositCallbacks(),
    onDismiss: () -> Unit = {}
) {
    // containerRadius from this theme shapes every sheet and the main column, so their top corners
    // always match.
    val theme = LocalGartenorTheme.current
    // Keyed by publishableKey; its isLoading and isAllowed values drive the branch chosen at the
    // bottom of this function.
    val allowedCountry = rememberAllowedCountryState(configuration.publishableKey)
    // Each flag drives one ModalBottomSheet below. They are independent booleans, held with
    // remember rather than rememberSaveable, so they reset to false if this composition is
    // recreated.
    var showTransferCrypto by remember { mutableStateOf(false) }
    var showDepositWithCard by remember { mutableStateOf(false) }
    var showDepositTracker by remember { mutableStateOf(false) }
    var showPayWithCashApp by remember { mutableStateOf(false) }
    var showConnectExchange by remember { mutableStateOf(false) }
    // Stays null until the first request succeeds; only projectName is read from it, and that null
    // is passed on to the views.
    var projectConfig by remember { mutableStateOf<ProjectConfigResponse?>(null) }
    // Stays empty unless enableConnectExchange is true and the request succeeds.
    var exchanges by remember { mutableStateOf<List<Exchange>>(emptyList()) }
    // Preloaded data passed to the sheet views
    var preloadedWallets by remember { mutableStateOf<List<Wallet>>(emptyList()) }
    var preloadedTokens by remember { mutableStateOf<List<SupportedToken>>(emptyList()) }
    // Also a key of the default-token effect, so when the IP lookup lands that effect runs again
    // with a country and region.
    var preloadedIpData by remember { mutableStateOf<IpAddressResponse?>(null) }
    var preloadedFiatCurrencies by remember { mutableStateOf<List<FiatCurrency>>(emptyList()) }
    var preloadedPreferredCurrencies by remember { mutableStateOf<List<String>>(emptyList()) }
    // Stays null unless all three destination fields are set and the request succeeds.
    var preloadedDefaultToken by remember { mutableStateOf<DefaultTokenResponse?>(null) }
    // Preload project config, exchanges, wallets, tokens and on-ramp data on launch.
    // Failed requests are ignored and keep the previous value.
    LaunchedEffect(configuration.publishableKey) {
        try {
            projectConfig = APIClient.shared.getProjectConfig(configuration.publishableKey)
        } catch (_: Exception) {
        }
    }
    // Turning enableConnectExchange off restarts this effect but skips the request, so a list
    // fetched earlier is not cleared.
    LaunchedEffect(configuration.enableConnectExchange, configuration.publishableKey) {
        if (configuration.enableConnectExchange) {
            try {
                exchanges = APIClient.shared.getExchanges(configuration.publishableKey).data
            } catch (_: Exception) {
            }
        }
    }
    // chainType falls back to "ethereum" when destinationChainType is null. Only externalUserId
    // and publishableKey are keys, so a change to chain, token or recipient alone does not refetch
    // the wallets.
    LaunchedEffect(configuration.externalUserId, configuration.publishableKey) {
        try {
            preloadedWallets = APIClient.shared.createDepositAddress(
                externalUserId = configuration.externalUserId,
                chainType = configuration.destinationChainType?.toString() ?: "ethereum",
                chainId = configuration.destinationChainId,
                tokenAddress = configuration.destinationTokenAddress,
                recipientAddress = configuration.recipientAddress,
                publishableKey = configuration.publishableKey,
            ).data
        } catch (_: Exception) {
        }
    }
    // Unlike the wallet request, chainType is sent as null when no destination chain type is set.
    // Any change to the destination fields refetches the list.
    LaunchedEffect(
        configuration.publishableKey,
        configuration.destinationChainType,
        configuration.destinationChainId,
        configuration.destinationTokenAddress,
    ) {
        try {
            preloadedTokens = APIClient.shared.getSupportedDepositTokens(
                chainType = configuration.destinationChainType?.toString(),
                chainId = configuration.destinationChainId,
                tokenAddress = configuration.destinationTokenAddress,
                publishableKey = configuration.publishableKey,
            ).data
        } catch (_: Exception) {
        }
    }
    // The IP lookup takes no key of its own; publishableKey is a key only so the lookup runs again
    // when that key changes.
    LaunchedEffect(configuration.publishableKey) {
        try {
            preloadedIpData = APIClient.shared.getIpAddress()
        } catch (_: Exception) {
        }
    }
    LaunchedEffect(configuration.publishableKey) {
        try {
            // One response fills both lists. They are assigned only after the call succeeds, so
            // they change together.
            val response = APIClient.shared.getFiatCurrencies(configuration.publishableKey)
            preloadedFiatCurrencies = response.data
            preloadedPreferredCurrencies = response.preferred
        } catch (_: Exception) {
        }
    }
    // Runs once with preloadedIpData still null, then again when it arrives. Only the second run
    // can send a country and region.
    LaunchedEffect(preloadedIpData, configuration.destinationTokenAddress, configuration.destinationChainId, configuration.destinationChainType, configuration.publishableKey) {
        // If any destination field is missing the effect returns early, and preloadedDefaultToken
        // keeps its current value, which starts as null.
        val tokenAddress = configuration.destinationTokenAddress ?: return@LaunchedEffect
        val chainId = configuration.destinationChainId ?: return@LaunchedEffect
        val chainType = configuration.destinationChainType?.toString() ?: return@LaunchedEffect
        try {
            // Example: an alpha2 of "us" becomes "US".
            val countryCode = preloadedIpData?.alpha2?.uppercase()
            // An empty subdivisionCode falls back to state. If both are empty or absent, region is
            // null and the request goes out without one.
            val region = preloadedIpData?.subdivisionCode?.takeIf { it.isNotEmpty() }
                ?: preloadedIpData?.state?.takeIf { it.isNotEmpty() }
            preloadedDefaultToken = APIClient.shared.getDefaultOnrampToken(
                tokenAddress = tokenAddress,
                chainId = chainId,
                chainType = chainType,
                countryCode = countryCode,
                region = region,
                publishableKey = configuration.publishableKey,
            )
        } catch (_: Exception) {
        }
    }

    // Determine if balance data is available
    val hasBalanceData = !configuration.recipientAddress.isNullOrBlank() &&
            configuration.destinationChainType != null &&
            !configuration.destinationChainId.isNullOrBlank() &&
            !configuration.destinationTokenAddress.isNullOrBlank()
    // Example: with showBalance true but destinationChainId "", hasBalanceData is false, so every
    // view gets showBalance false.
    val effectiveShowBalance = configuration.showBalance && hasBalanceData

    val isGeoLoading = allowedCountry.isLoading
    // Written as isAllowed == false so that a null, unknown result does not count as blocked.
    // While loading, isBlocked is always false.
    val isBlocked = allowedCountry.isAllowed == false && !allowedCountry.isLoading

    // Keyed on isBlocked, so this runs only when the value changes. When it becomes true it closes
    // every sheet, leaving only the blocked content. When it becomes false it does nothing.
    LaunchedEffect(isBlocked) {
        if (isBlocked) {
            showTransferCrypto = false
            showDepositWithCard = false
            showDepositTracker = false
            showPayWithCashApp = false
            showConnectExchange = false
        }
    }

    // Transfer Crypto Sheet
    if (showTransferCrypto) {
        // Created inside the if, so each opening gets a fresh state. skipPartiallyExpanded opens
        // the sheet fully at once.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showTransferCrypto = false },
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius
            ),
            containerColor = theme.background
        ) {
            // wallets and tokens may still be empty lists here if the preload has not finished or
            // has failed.
            TransferCryptoView(
                configuration = configuration,
                onBack = { showTransferCrypto = false },
                showBalance = effectiveShowBalance,
                projectName = projectConfig?.projectName,
                wallets = preloadedWallets,
                tokens = preloadedTokens,
            )
        }
    }

    // Buy with Card Sheet
    if (showDepositWithCard) {
        val buyWithCardSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showDepositWithCard = false },
            sheetState = buyWithCardSheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius
            ),
            containerColor = theme.background
        ) {
            // Gets every on-ramp preload. On success the reported hash is the auto-swap
            // transactionHash, else executionId, else "". On error, a missing exception is
            // replaced by Exception(error), so DepositErrorData always carries one.
            BuyWithCardView(
                configuration = configuration,
                onBack = { showDepositWithCard = false },
                showBalance = effectiveShowBalance,
                projectName = projectConfig?.projectName,
                wallets = preloadedWallets,
                ipData = preloadedIpData,
                fiatCurrencies = preloadedFiatCurrencies,
                preferredCurrencies = preloadedPreferredCurrencies,
                defaultToken = preloadedDefaultToken,
                onSuccess = { _, executionId, autoSwapResponse ->
                    callbacks.onDepositSuccess?.invoke(
                        DepositSuccessData(
                            transactionHash = autoSwapResponse?.transactionHash ?: executionId ?: "",
                            sourceChainType = autoSwapResponse?.sourceChainType,
                            sourceChainId = autoSwapResponse?.sourceChainId,
                            sourceAmount = autoSwapResponse?.sourceAmountUsd,
                        )
                    )
                },
                onError = { error, exception ->
                    callbacks.onDepositError?.invoke(
                        DepositErrorData(
                            error = exception ?: Exception(error),
                            message = error,
                        )
                    )
                }
            )
        }
    }

    // Pay with Cash App Sheet
    if (showPayWithCashApp) {
        val cashAppSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showPayWithCashApp = false },
            sheetState = cashAppSheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius
            ),
            containerColor = theme.background
        ) {
            // Back and close both just hide the sheet. No error handler is passed, so only success
            // reaches the host callbacks from this sheet.
            PayWithCashAppView(
                configuration = configuration,
                onBack = { showPayWithCashApp = false },
                onClose = { showPayWithCashApp = false },
                onSuccess = { _, executionId, autoSwapResponse ->
                    callbacks.onDepositSuccess?.invoke(
                        DepositSuccessData(
                            transactionHash = autoSwapResponse?.transactionHash ?: executionId ?: "",
                            sourceChainType = autoSwapResponse?.sourceChainType,
                            sourceChainId = autoSwapResponse?.sourceChainId,
                            sourceAmount = autoSwapResponse?.sourceAmountUsd,
                        )
                    )
                }
            )
        }
    }

    // Connect Exchange Sheet
    if (showConnectExchange) {
        val connectExchangeSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showConnectExchange = false },
            sheetState = connectExchangeSheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius
            ),
            containerColor = theme.background
        ) {
            // Receives the host callbacks directly, so it reports results itself instead of
            // through the wrappers used by the card sheet.
            CoinbaseConnectView(
                configuration = configuration,
                callbacks = callbacks,
                exchanges = exchanges,
                onBack = { showConnectExchange = false },
                wallets = preloadedWallets,
                tokens = preloadedTokens,
            )
        }
    }

    // Deposit Tracker Sheet
    if (showDepositTracker) {
        val trackerSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showDepositTracker = false },
            sheetState = trackerSheetState,
            shape = RoundedCornerShape(
                topStart = theme.containerRadius,
                topEnd = theme.containerRadius
            ),
            containerColor = theme.background
        ) {
            // Needs only the configuration; none of the preloaded data is passed to it.
            DepositTrackerView(
                configuration = configuration,
                onBack = { showDepositTracker = false }
            )
        }
    }

    // Main content, clipped to rounded top corners
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = theme.containerRadius,
                    topEnd = theme.containerRadius
                )
            )
            .background(theme.background)
    ) {
        // Null until the project config loads, so headers get null at first and the project name
        // once the request succeeds.
        val projectName = projectConfig?.projectName
        // Calls the host's onDismiss callback first, then this function's onDismiss. Only the
        // loading and blocked branches use it; DepositMainContent gets callbacks and onDismiss
        // separately.
        val onDismissAll: () -> Unit = { callbacks.onDismiss?.invoke(); onDismiss() }
        when {
            // The order matters: loading is checked first, so the blocked content can appear only
            // once the geo check has finished.
            isGeoLoading -> {
                DepositLoadingContent(
                    configuration = configuration,
                    isDark = isDark,
                    showBalance = effectiveShowBalance,
                    projectName = projectName,
                    onDismiss = onDismissAll
                )
            }

            isBlocked -> {
                DepositGeoBlockedContent(
                    configuration = configuration,
                    isDark = isDark,
                    showBalance = effectiveShowBalance,
                    projectName = projectName,
                    onDismiss = onDismissAll
                )
            }

            else -> {
                // Each open callback only sets its flag to true. The matching sheet is drawn by
                // the if blocks above on the next recomposition.
                DepositMainContent(
                    configuration = configuration,
                    isDark = isDark,
                    callbacks = callbacks,
                    onDismiss = onDismiss,
                    showBalance = effectiveShowBalance,
                    projectName = projectName,
                    exchanges = exchanges,
                    onTransferCrypto = { showTransferCrypto = true },
                    onDepositWithCard = { showDepositWithCard = true },
                    onDepositTracker = { showDepositTracker = true },
                    onPayWithCashApp = { showPayWithCashApp = true },
                    onConnectExchange = { showConnectExchange = true }
                )
            }
        }
    }
}
