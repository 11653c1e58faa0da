/*
 * Provides the Compose entry points for the deposit flow. DepositView reads the system dark-mode
 * flag, wraps everything in GartenorTheme built from the configuration, and hands off to
 * DepositViewContent with a dismiss lambda that is never null. DepositMainContent lays out a
 * single scrolling LazyColumn holding the header, a spacer, the wallet grid, optional host content
 * and the deposit menu. Token picks from the grid become callbacks that carry a withdrawal address
 * looked up in the configuration. DepositBottomSheet shows DepositView in a fully expanded modal
 * sheet only while isVisible is true, and sends sheet dismissal to the same onDismiss.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.Exchange
import io.gartenor.android.ui.GartenorTheme

// --- Main Component ----------------------------------------------------------------------

/**
 * Primary Compose widget for the Gartenor deposit flow.
 *
 * ```kotlin
 * DepositView(
 *     configuration = DepositConfiguration(
 *         apiKey = "pk_live_...",
 *         withdrawalAddresses = mapOf("ethereum" to "0x...", "bitcoin" to "bc1q..."),
 *     ),
 *     modifier = Modifier.height(800.dp),
 *     onDismiss = { showDeposit = false },
 * )
 * ```
 */
@Composable
fun DepositView(
    configuration: DepositConfiguration,
    modifier: Modifier = Modifier,
    callbacks: DepositCallbacks? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // This reflects the device setting only; configuration.darkMode reaches GartenorTheme as
    // isDarkOverride but does not change this value, which is what the content below receives as
    // isDark.
    val isDark = isSystemInDarkTheme()

    GartenorTheme(
        theme          = configuration.theme,
        isDarkOverride = configuration.darkMode,
    ) {
        // A null onDismiss becomes an empty lambda here, so the content below can always invoke it
        // without a null check.
        DepositViewContent(
            configuration = configuration,
            isDark        = isDark,
            modifier      = modifier,
            callbacks     = callbacks,
            onDismiss     = onDismiss ?: {},
        )
    }
}

// --- Main content with wallet grid + menu buttons ----------------------------------------

@Composable
private fun DepositMainContent(
    configuration:         DepositConfiguration,
    isDark:                Boolean,
    callbacks:             DepositCallbacks?,
    onDismiss:             () -> Unit,
    effectiveShowBalance:  Boolean,
    projectName:           String?,
    exchanges:             List<Exchange>,
    onTransferCrypto:      () -> Unit,
    onDepositWithCard:     () -> Unit,
    onDepositTracker:      () -> Unit,
    onPayWithCashApp:      () -> Unit,
    onConnectExchange:     () -> Unit,
) {
    // Each item has a fixed key, so Compose keeps per-item state when the optional header or
    // additional content appears or disappears. Scroll position is remembered here and lasts only
    // while this composable stays in composition.
    LazyColumn(
        state               = androidx.compose.foundation.lazy.rememberLazyListState(),
        modifier            = Modifier.fillMaxSize(),
        contentPadding      = PaddingValues(0.dp),
    ) {
        // Header (scrolls away with the content)
        item(key = "header") {
            // Branding forces the header on even when hideDepositWalletHeader is true, but then
            // showCloseButton is false. With hide=true and branding set, the header shows without
            // a close button; with hide=true and no branding, the item stays empty.
            if (!configuration.hideDepositWalletHeader || configuration.theme.branding != null) {
                DepositWalletHeader(
                    theme              = configuration.theme,
                    header             = configuration.walletHeader,
                    isDark             = isDark,
                    projectName        = projectName,
                    onDismiss          = onDismiss,
                    showCloseButton    = !configuration.hideDepositWalletHeader,
                    allowedAssets      = configuration.allowedAssets,
                    blockedProviders   = configuration.blockedProviders,
                )
            }
        }

        // Spacer below the header
        item(key = "sticky-spacer") {
            // This sits in its own keyed item, so the 14.dp gap before the grid remains even when
            // the header item renders nothing.
            Spacer(Modifier.height(14.dp))
        }

        // Wallet Grid
        item(key = "wallet-grid") {
            // onCustomAddress is null when the theme disallows custom deposit addresses; otherwise
            // it forwards to callbacks, doing nothing if callbacks or that callback is null.
            // onSelectToken resolves the withdrawal address from the token's network and contract
            // address. It then passes that address, the token, and the wallet's address (null when
            // no wallet) to onTokenSelected.
            WalletGrid(
                theme              = configuration.theme,
                isDark             = isDark,
                showBalance        = effectiveShowBalance,
                tokenIncludes      = configuration.tokenIncludes,
                tokenExcludes      = configuration.tokenExcludes,
                chainIncludes      = configuration.chainIncludes,
                chainExcludes      = configuration.chainExcludes,
                disableSearching   = configuration.disableSearching,
                onCustomAddress    = if (configuration.theme.allowCustomDepositAddress) {
                    { callbacks?.onCustomDepositAddress?.invoke() }
                } else null,
                onSelectToken = { token, wallet ->
                    val address = configuration.withdrawalAddress(
                        chain        = token.network,
                        tokenAddress = token.address,
                    )
                    callbacks?.onTokenSelected?.invoke(
                        address,
                        token,
                        wallet?.address,
                    )
                },
            )
        }

        // Additional content
        configuration.additionalContentBottom?.let { content ->
            item(key = "additional-content-bottom") {
                // This item is added only when additionalContentBottom is non-null, and it always
                // sits between the wallet grid and the menu.
                Box { content() }
            }
        }

        // Deposit menu footer
        item(key = "menu-footer") {
            // Menu clicks are not handled here; each option calls the matching lambda supplied by
            // the caller.
            DepositMenu(
                theme          = configuration.theme,
                isDark         = isDark,
                options        = configuration.options,
                exchanges      = exchanges,
                onTransferCrypto        = onTransferCrypto,
                onDepositWithCard       = onDepositWithCard,
                onDepositTracker        = onDepositTracker,
                onPayWithCashApp        = onPayWithCashApp,
                onConnectExchange       = onConnectExchange,
            )
        }
    }
}

// --- Deposit Bottom Sheet ----------------------------------------------------------------

/**
 * A bottom-sheet wrapper that shows [DepositView] inside a [ModalBottomSheet].
 *
 * ```kotlin
 * var showDeposit by remember { mutableStateOf(false) }
 *
 * // trigger button
 * Button(onClick = { showDeposit = true }) { Text("Deposit") }
 *
 * DepositBottomSheet(
 *     isVisible     = showDeposit,
 *     configuration = config,
 *     onDismiss     = { showDeposit = false },
 * )
 * ```
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DepositBottomSheet(
    isVisible: Boolean,
    configuration: DepositConfiguration,
    callbacks: DepositCallbacks? = null,
    onDismiss: () -> Unit,
) {
    // Returning early drops the sheet from composition, so the sheet state below is created fresh
    // each time the sheet becomes visible again.
    if (!isVisible) return

    // skipPartiallyExpanded opens the sheet straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // configuration.verticalPadding sets the top corner radius: a value of 16 gives 16.dp rounded
    // top corners, and the bottom corners stay square. The container color is read outside
    // DepositView's GartenorTheme, so it comes from the host app's MaterialTheme.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState       = sheetState,
        shape            = RoundedCornerShape(
            topStart = configuration.verticalPadding.dp,
            topEnd   = configuration.verticalPadding.dp,
        ),
        containerColor   = MaterialTheme.colorScheme.surface,
    ) {
        // No modifier is passed, so DepositView uses the default one. The same onDismiss fires for
        // scrim taps and swipes and for the header close button.
        DepositView(
            configuration = configuration,
            callbacks     = callbacks,
            onDismiss     = onDismiss,
        )
    }
}
