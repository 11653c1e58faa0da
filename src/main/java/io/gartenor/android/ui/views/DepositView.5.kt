/*
 * Shows a deposit flow inside a Material 3 modal bottom sheet. The public sheet composable works
 * out dark mode and a resolved theme from the configuration, provides that theme to its content,
 * and passes the configuration, callbacks and onDismiss on to the sheet content. A private
 * composable builds a header-and-menu column from the same configuration. Every close path calls
 * the optional DepositCallbacks.onDismiss first and then the caller's onDismiss.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.Exchange
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.isDark
import io.gartenor.android.ui.components.DepositHeader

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
            modalTitle = configuration.modalTitle,
            modifier = Modifier.padding(top = 8.dp),
            isDark = isDark,
            showBalance = effectiveShowBalance,
            recipientAddress = configuration.recipientAddress,
            destinationChainType = configuration.destinationChainType?.toString(),
            destinationChainId = configuration.destinationChainId,
            destinationTokenAddress = configuration.destinationTokenAddress,
            publishableKey = configuration.publishableKey,
            projectName = projectName,
            showBackButton = false,
            showCloseButton = true,
            onClosePressed = {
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
