/*
 * Shows the deposit sheet while it is still loading. The real header is drawn from the deposit
 * configuration, and below it a column of skeleton rows, one for each option the configuration
 * enables. The caller supplies the dark-mode flag, balance visibility, project name and close
 * callback, and the theme comes from the composition local.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader

@Composable
private fun DepositLoadingContent(
    configuration: io.gartenor.android.DepositConfiguration,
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
            showBackButton = false,
            showCloseButton = true,
            isDark = isDark,
            onClose = onClose,
            showBalance = effectiveShowBalance,
            recipientsAddress = configuration.recipientAddress,
            destinationChainIdType = configuration.destinationChainType?.toString(),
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
