/*
 * Renders the header of a deposit screen: a top row with an optional back button, a centered title
 * with an optional count badge, and an optional close button, followed by an optional subtitle and
 * an optional balance line. When balance display is on and every destination field is non-blank, a
 * launched effect fetches the recipient's token balance through the shared API client. It writes
 * the USD amount into remembered state, and the balance line reads that state. Fixed-size
 * placeholders keep the title centered whether or not either button is shown.
 */
package io.gartenor.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.api.APIClient
import io.gartenor.android.ui.LocalGartenorTheme

/**
 * contentPadding is a Modifier, not a padding value, and it is chained after fillMaxWidth on the
 * outer column, so callers can pass any modifier chain there.
 */
@Composable
fun DepositHeader(
    title: String,
    modifier: Modifier = Modifier,
    contentPadding: Modifier = Modifier.padding(vertical = 4.dp),
    subtitle: String? = null,
    showBack: Boolean = false,
    showClose: Boolean = true,
    badgeCount: Int? = null,
    isDark: Boolean = true,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    // Balance display (optional)
    showBalance: Boolean = false,
    recipientAddress: String? = null,
    destinationChainType: String? = null,
    destinationChainId: String? = null,
    destinationTokenAddress: String? = null,
    publishableKey: String? = null,
    projectName: String? = null
) {
    val theme = LocalGartenorTheme.current
    // Holds the formatted USD amount, or null. While it is null the balance box stays empty, which
    // covers loading, failure and a disabled balance.
    var balanceAmountUsd by remember { mutableStateOf<String?>(null) }

    // Fetch balance when enabled
    val canFetchBalance = showBalance && !recipientAddress.isNullOrBlank() &&
        !destinationChainType.isNullOrBlank() && !destinationChainId.isNullOrBlank() &&
        !destinationTokenAddress.isNullOrBlank()

    // Changing any key cancels the running fetch and starts a new one. The state is reset first so
    // that a balance for a previous address or chain is never shown while the new request is
    // pending.
    LaunchedEffect(canFetchBalance, recipientAddress, destinationChainType, destinationChainId, destinationTokenAddress, publishableKey) {
        balanceAmountUsd = null
        // When fetching is not possible, the state stays null and no request is made.
        if (!canFetchBalance) return@LaunchedEffect

        try {
            // The non-null assertions hold because reaching this point requires canFetchBalance,
            // and that value checked each of these four as non-blank. publishableKey may still be
            // null.
            val response = APIClient.shared.getAddressBalance(
                address = recipientAddress!!,
                chainType = destinationChainType!!,
                chainId = destinationChainId!!,
                tokenAddress = destinationTokenAddress!!,
                publishableKey = publishableKey
            )
            // A response without a balance object leaves the state null, so nothing is shown. A
            // balance whose amountUsd is null or blank is shown as "0.00".
            response.balance?.let { balance ->
                balanceAmountUsd = balance.amountUsd?.takeIf { it.isNotBlank() } ?: "0.00"
            }
        } catch (_: Exception) {
            // Any exception from the request clears the amount, so the line stays empty instead of
            // showing an error.
            balanceAmountUsd = null
        }
    }

    // The project name and a space form the prefix. For example, projectName "Vault" with usdStr
    // "12.50" gives "Vault Balance: $12.50", and a blank projectName gives "Balance: $12.50". The
    // doubled $ produces a literal dollar sign before the interpolated value.
    val balanceText = balanceAmountUsd?.let { usdStr ->
        val prefix = if (projectName.isNullOrBlank()) "" else "$projectName "
        "${prefix}Balance: $$usdStr"
    }

    Column(modifier = modifier.fillMaxWidth().then(contentPadding)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = if (!showBalance && subtitle == null) 4.dp else 0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button
            if (showBack && onBack != null) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(theme.card)
                        .clickable(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        modifier = Modifier.size(18.dp),
                        tint = theme.headerButtonColor
                    )
                }
            } else {
                // Invisible spacer to balance close button
                Spacer(Modifier.size(36.dp))
            }

            // This spacer and the one after the title share the leftover width equally, which
            // places the title row in the middle.
            Spacer(Modifier.weight(1f))

            // Title + optional badge
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                Text(
                    text = title,
                    color = theme.headerTitleColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // The badge appears only for a positive count. Null, zero or negative values hide
                // it, along with its leading spacer.
                if (badgeCount != null && badgeCount > 0) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "$badgeCount",
                        modifier = Modifier
                            .background(theme.card, RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = theme.mutedForeground,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            Spacer(Modifier.weight(1f))

            // Close button
            if (showClose && onClose != null) {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(theme.card)
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                        modifier = Modifier.size(18.dp),
                        tint = theme.headerButtonColor
                    )
                }
            } else {
                // This placeholder mirrors the close button's 36dp size to keep the title
                // centered.
                Spacer(Modifier.size(36.dp))
            }
        }

        // Subtitle
        if (subtitle != null) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = subtitle,
                    color = theme.mutedForeground,
                    fontSize = 13.sp
                )
            }
        }

        // Balance display (only when enabled), fixed height
        if (showBalance) {
            // The 28dp height is reserved as soon as showBalance is true, even while the amount is
            // null. This keeps the layout from shifting when the fetch completes or fails.
            Box(
                modifier = Modifier.fillMaxWidth().height(28.dp),
                contentAlignment = Alignment.Center
            ) {
                if (balanceText != null) {
                    Text(
                        text = balanceText,
                        color = theme.mutedForeground,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
