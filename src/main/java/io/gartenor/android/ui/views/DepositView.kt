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

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.DepositErrorData
import io.gartenor.android.DepositSuccessData
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.Exchange
import io.gartenor.android.api.FiatCurrency
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.api.IpAddressResponse
import io.gartenor.android.api.ProjectConfigResponse
import io.gartenor.android.api.SupportedToken
import io.gartenor.android.api.Wallet
import io.gartenor.android.composables.rememberAllowedCountryState
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader
import io.gartenor.android.ui.components.SkeletonView
import io.gartenor.android.ui.isDark

// Deposit screen body: keeps the deposit state, starts the loading effects, shows the bottom
// sheets and picks the content to display.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DepositViewContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    modifier: Modifier = Modifier,
    callbacks: DepositCallbacks = DepositCallbacks(),
    onDismiss: () -> Unit = {}
) {
    // containerRadius from this theme shapes every sheet and the main column, so their top corners
    // always match.
    val theme = LocalGartenorTheme.current
    // Every sheet that reads IntegrationTokenStore is opened from here, so it is ready first.
    IntegrationTokenStore.init(LocalContext.current)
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
            preloadedWallets = requestDepositWallets(configuration)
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
                destinationChainType = configuration.destinationChainType?.toString(),
                destinationChainId = configuration.destinationChainId,
                destinationTokenAddress = configuration.destinationTokenAddress,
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
                subdivisionCode = region,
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
                            amount = autoSwapResponse?.sourceAmountUsd,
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
                            amount = autoSwapResponse?.sourceAmountUsd,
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
                    effectiveShowBalance = effectiveShowBalance,
                    projectName = projectName,
                    onClose = onDismissAll
                )
            }

            isBlocked -> {
                DepositGeoBlockedContent(
                    configuration = configuration,
                    isDark = isDark,
                    effectiveShowBalance = effectiveShowBalance,
                    projectName = projectName,
                    onClose = onDismissAll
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
                    effectiveShowBalance = effectiveShowBalance,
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

/*
 * Shows the deposit sheet while it is still loading. The real header is drawn from the deposit
 * configuration, and below it a column of skeleton rows, one for each option the configuration
 * enables. The caller supplies the dark-mode flag, balance visibility, project name and close
 * callback, and the theme comes from the composition local.
 */
@Composable
private fun DepositLoadingContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    effectiveShowBalance: Boolean,
    projectName: String?,
    onClose: () -> Unit
) {
    // The theme is read once here and passed to every skeleton row so they all match.
    val theme = LocalGartenorTheme.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // Back is hidden and close is shown, so onClose is the only exit from this state. The safe
        // call passes null through when destinationChainType is absent.
        DepositHeader(
            title = configuration.modalTitle,
            modifier = Modifier.padding(top = 8.dp),
            showBack = false,
            showClose = true,
            isDark = isDark,
            onClose = onClose,
            showBalance = effectiveShowBalance,
            recipientAddress = configuration.recipientAddress,
            destinationChainType = configuration.destinationChainType?.toString(),
            destinationChainId = configuration.destinationChainId,
            destinationTokenAddress = configuration.destinationTokenAddress,
            publishableKey = configuration.publishableKey,
            projectName = projectName
        )

        // Skeleton rows stand in for the deposit options that are enabled
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 8.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Two rows are always shown. With Cash App and exchange enabled and the tracker not
            // hidden, there are five rows. With both options off and the tracker hidden, there are
            // two.
            MenuSkeletonButton(theme, isDark)
            MenuSkeletonButton(theme, isDark)
            if (configuration.enablePayWithCashApp) MenuSkeletonButton(theme, isDark)
            if (configuration.enableConnectExchange) MenuSkeletonButton(theme, isDark)
            // This flag works the other way from the ones above: the row appears only when
            // hideDepositTracker is false.
            if (!configuration.hideDepositTracker) MenuSkeletonButton(theme, isDark)
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}

/*
 * Draws a loading placeholder shaped like a themed card. A rounded, bordered row holds a square
 * icon block, two stacked text bars that fill the middle width, and four overlapping circles at
 * the end. Every block is a SkeletonView that gets the same isDark flag, so all parts switch look
 * together.
 */
// Skeleton placeholder layout used for the menu button, drawn from the theme's card values.

@Composable
private fun MenuSkeletonButton(theme: GartenorResolvedTheme, isDark: Boolean) {
    // Clip comes before background so the fill follows the rounded corners. The border reuses the
    // same radius so the outline matches. Padding is applied last, insetting content 12dp inside
    // the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Icon placeholder
        SkeletonView(Modifier.clip(RoundedCornerShape(8.dp)), 36.dp, 36.dp, isDark)
        
        // Text placeholders
        Column(
            modifier = Modifier.weight(1f), 
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The title bar is taller but shorter (14 by 120dp) than the subtitle bar (12 by
            // 160dp).
            SkeletonView(height = 14.dp, width = 120.dp, isDark = isDark)
            SkeletonView(height = 12.dp, width = 160.dp, isDark = isDark)
        }
        
        // Trailing overlapping circle placeholders
        Row(
            horizontalArrangement = Arrangement.spacedBy((-8).dp),
            verticalAlignment = Alignment.Top
        ) {
            // The -8dp spacing overlaps each 24dp circle with the one before it, so four circles
            // span 4×24 − 3×8 = 72dp.
            repeat(4) {
                SkeletonView(Modifier.clip(CircleShape), 24.dp, 24.dp, isDark)
            }
        }
    }
}

/*
 * Renders the screen shown when no deposit tokens are available from the user's current location.
 * It shows a deposit header with its title hidden, a muted circular badge holding a place icon
 * crossed by a diagonal stroke, and two centred lines of text. DepositGeoBlockedContent lays out
 * the column and hands the Canvas scope to drawGeoBlockedCanvas, which draws the stroke over the
 * icon.
 */
@Composable
private fun DepositGeoBlockedContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    effectiveShowBalance: Boolean,
    projectName: String?,
    onClose: () -> Unit
) {
    val theme = LocalGartenorTheme.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title is hidden (left empty). The chain type is passed as its string
        // form, or as null when destinationChainType is null.
        DepositHeader(
            title = "",
            modifier = Modifier.padding(top = 8.dp),
            isDark = isDark,
            onClose = onClose,
            showBalance = effectiveShowBalance,
            recipientAddress = configuration.recipientAddress,
            destinationChainType = configuration.destinationChainType?.toString(),
            destinationChainId = configuration.destinationChainId,
            destinationTokenAddress = configuration.destinationTokenAddress,
            publishableKey = configuration.publishableKey,
            projectName = projectName
        )
        Spacer(Modifier.height(60.dp))

        // The icon and the slash share one tint so they match, and 0.6 alpha keeps the glyph
        // visible against the badge's 0.2-alpha background of the same colour.
        val iconTint = theme.mutedForeground.copy(alpha = 0.6f)
        Box(
            modifier = Modifier
                .size(80.dp)
                .clip(CircleShape)
                .background(theme.mutedForeground.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center
        ) {
            // This Box stacks the Icon and the Canvas at the same centre. Because both are 36dp,
            // the Canvas draw area matches the icon bounds, and the Canvas, composed later, is
            // drawn on top.
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Default.Place,
                    contentDescription = "Location blocked",
                    modifier = Modifier.size(36.dp),
                    tint = iconTint
                )
                Canvas(modifier = Modifier.size(36.dp)) {
                    // The Canvas scope is passed explicitly so the helper draws within its 36dp
                    // size.
                    drawGeoBlockedCanvas(iconTint, this)
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        Text(
            text = "No Tokens Available",
            color = theme.foreground,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "There are no supported tokens available\nfrom your current location.",
            color = theme.mutedForeground,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
        Spacer(Modifier.height(60.dp))
    }
}

/**
 * Draws one diagonal across the whole scope, from (0, height) to (width, 0). On a 36dp canvas at
 * density 2, that runs from pixel (0, 72) to (72, 0).
 */
private fun drawGeoBlockedCanvas(iconTint: Color, drawScope: DrawScope) {
    // Converting dp to px needs the scope's density, so 1.8dp becomes 3.6px at density 2. Round
    // caps extend each end by half the stroke width, slightly past the canvas corners.
    val strokeWidth = with(drawScope) { 1.8.dp.toPx() }
    // Line from bottom-left to top-right
    drawScope.drawLine(
        color = iconTint,
        start = Offset(0f, drawScope.size.height),
        end = Offset(drawScope.size.width, 0f),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Round
    )
}

/*
 * Shows a deposit flow inside a Material 3 modal bottom sheet. The public sheet composable works
 * out dark mode and a resolved theme from the configuration, provides that theme to its content,
 * and passes the configuration, callbacks and onDismiss on to the sheet content. A private
 * composable builds a header-and-menu column from the same configuration. Every close path calls
 * the optional DepositCallbacks.onDismiss first and then the caller's onDismiss.
 */
// ── Main deposit content ──────────────────────────────────────────────────

// Stacks the header, the deposit menu and a bottom spacer.
@Composable
private fun DepositMainContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    callbacks: DepositCallbacks,
    onDismiss: () -> Unit,
    effectiveShowBalance: Boolean,
    projectName: String?,
    exchanges: List<Exchange>,
    onTransferCrypto: () -> Unit,
    onDepositWithCard: () -> Unit,
    onDepositTracker: () -> Unit,
    onPayWithCashApp: () -> Unit,
    onConnectExchange: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The back button is hidden and the close button shown. A null destinationChainType stays
        // null because of the safe call, rather than becoming a string.
        DepositHeader(
            title = configuration.modalTitle,
            modifier = Modifier.padding(top = 8.dp),
            isDark = isDark,
            showBalance = effectiveShowBalance,
            recipientAddress = configuration.recipientAddress,
            destinationChainType = configuration.destinationChainType?.toString(),
            destinationChainId = configuration.destinationChainId,
            destinationTokenAddress = configuration.destinationTokenAddress,
            publishableKey = configuration.publishableKey,
            projectName = projectName,
            showBack = false,
            showClose = true,
            onClose = {
                callbacks.onDismiss?.invoke()
                onDismiss()
            },
        )
        // The Cash App and connect-exchange handlers are passed as null when their configuration
        // flags are off. enableConnectExchange is also passed as a flag of its own, and
        // cardOffersHiddenCount is fixed at 0.
        DepositMenuView(
            onTransferCrypto = onTransferCrypto,
            onDepositWithCard = onDepositWithCard,
            onDepositTracker = onDepositTracker,
            hideDepositTracker = configuration.hideDepositTracker,
            cardOffersHiddenCount = 0,
            onPayWithCashApp = if (configuration.enablePayWithCashApp) onPayWithCashApp else null,
            enableConnectExchange = configuration.enableConnectExchange,
            exchanges = exchanges,
            depositMenuDisplay = configuration.depositMenuDisplay,
            onConnectExchange = if (configuration.enableConnectExchange) onConnectExchange else null,
        )
        // Adds a fixed 32dp gap below the menu.
        Spacer(modifier = Modifier.height(32.dp))
    }
}

// ── DepositBottomSheet (public composable) ────────────────────────────────

/**
 * Deposit overlay rendered as a Material 3 ModalBottomSheet.
 *
 * Dismissing the sheet invokes [DepositCallbacks.onDismiss] and then [onDismiss].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DepositBottomSheet(
    isVisible: Boolean,
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks = DepositCallbacks(),
    onDismiss: () -> Unit,
) {
    val isDark = isDark(configuration.theme)
    // The theme is resolved again on every recomposition from appearance plus the dark flag.
    val theme = GartenorResolvedTheme.resolve(configuration.appearance, isDark)
    // skipPartiallyExpanded makes the sheet open fully, with no half-height stop. The state is
    // remembered before the early return, so it is kept while the sheet is hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // When the sheet is not visible, nothing is emitted, so the sheet leaves the composition
    // entirely.
    if (!isVisible) return

    // Descendants read the resolved theme through LocalGartenorTheme.
    CompositionLocalProvider(LocalGartenorTheme provides theme) {
        // dragHandle is null, so no handle is drawn. Only the top corners are rounded, using the
        // theme's container radius.
        ModalBottomSheet(
            onDismissRequest = {
                callbacks.onDismiss?.invoke()
                onDismiss()
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = theme.containerRadius, topEnd = theme.containerRadius),
            containerColor = theme.background,
            dragHandle = null,
        ) {
            DepositBottomSheetContent(configuration, callbacks, onDismiss)
        }
    }
}

// The deposit content inside DepositBottomSheet, under the theme that the sheet provides.
@Composable
private fun DepositBottomSheetContent(
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks,
    onDismiss: () -> Unit,
) {
    DepositViewContent(
        configuration = configuration,
        isDark = isDark(configuration.theme),
        callbacks = callbacks,
        onDismiss = onDismiss,
    )
}
