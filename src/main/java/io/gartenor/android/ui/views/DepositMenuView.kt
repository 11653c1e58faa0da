/*
 * Lists the deposit options of the modal. STACKED shows one card per option; TABS splits them
 * into a crypto tab (Transfer Crypto, Connect Exchange) and a cash tab (Deposit with Card, Pay
 * with Cash App). An option whose handler is null is not shown. The tracker row follows the
 * options unless hidden.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.gartenor.android.DepositMenuDisplay
import io.gartenor.android.api.Exchange
import io.gartenor.android.ui.GartenorStrings
import io.gartenor.android.ui.LocalGartenorTheme

/**
 * Builds the card list from the handlers it is given; cards appear in a fixed order, with crypto
 * options before cash ones when stacked, and the tracker card always last.
 */
@Composable
internal fun DepositMenuView(
    onTransferCrypto: () -> Unit,
    onDepositWithCard: () -> Unit,
    onDepositTracker: () -> Unit,
    hideDepositTracker: Boolean,
    cardOffersHiddenCount: Int,
    onPayWithCashApp: (() -> Unit)?,
    enableConnectExchange: Boolean,
    exchanges: List<Exchange>,
    depositMenuDisplay: DepositMenuDisplay,
    onConnectExchange: (() -> Unit)?,
) {
    val theme = LocalGartenorTheme.current
    // Only enabled exchanges lend their icons to the Connect Exchange card.
    val exchangeIcons = if (enableConnectExchange) exchanges.filter { it.enabled }.map { it.getIconUrl() } else emptyList()
    // The crypto and cash card groups are composable lambdas so that both display modes emit the
    // same cards in the same order. The Connect Exchange card depends only on onConnectExchange
    // being non-null; when enableConnectExchange is false it still shows, just without trailing
    // icons.
    val crypto: @Composable () -> Unit = {
        DepositMenuCard(Icons.Default.SwapHoriz, GartenorStrings.DepositModal.TransferCrypto.title, GartenorStrings.DepositModal.TransferCrypto.subtitle, onClick = onTransferCrypto)
        onConnectExchange?.let {
            DepositMenuCard(Icons.Default.AccountBalance, GartenorStrings.ConnectExchange.title, GartenorStrings.ConnectExchange.subtitle, exchangeIcons, it)
        }
    }
    // Deposit with Card is always shown; Cash App is added only when its handler is present.
    val cash: @Composable () -> Unit = {
        DepositMenuCard(Icons.Default.CreditCard, GartenorStrings.DepositModal.DepositWithCard.title, GartenorStrings.DepositModal.DepositWithCard.subtitle, onClick = onDepositWithCard)
        onPayWithCashApp?.let {
            DepositMenuCard(Icons.Default.AttachMoney, GartenorStrings.PayWithCashApp.menuTitle, GartenorStrings.PayWithCashApp.menuSubtitle, onClick = it)
        }
    }
    // The cards from crypto() and cash() are emitted straight into this column, so the 12dp
    // spacing falls between every card and also below the tab row in TABS mode.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        when (depositMenuDisplay) {
            DepositMenuDisplay.STACKED -> {
                crypto()
                cash()
            }
            DepositMenuDisplay.TABS -> {
                // Starts on the crypto tab. Remembered state survives recomposition but resets to
                // CRYPTO whenever the TABS branch leaves composition, for example if the display
                // mode changes.
                var tab by remember { mutableStateOf(DepositTab.CRYPTO) }
                // The muted strip with 4dp padding forms the track; the selected tab is painted in
                // the card colour on top of it, so it reads as a raised segment.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(theme.cardRadius))
                        .background(theme.muted)
                        .padding(4.dp),
                ) {
                    // Tabs follow the enum's declaration order, and each gets weight 1f, so they
                    // share the row's width equally.
                    DepositTab.entries.forEach { entry ->
                        val selected = entry == tab
                        // The CRYPTO entry gets the crypto label and every other entry gets the
                        // cash label. Clip comes before background and clickable so that both the
                        // fill and the ripple follow the rounded corners.
                        Text(
                            text = if (entry == DepositTab.CRYPTO) GartenorStrings.DepositModal.Tabs.crypto else GartenorStrings.DepositModal.Tabs.cash,
                            color = if (selected) theme.foreground else theme.mutedForeground,
                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                            fontSize = 14.sp,
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(theme.cardRadius))
                                .background(if (selected) theme.card else theme.muted)
                                .clickable { tab = entry }
                                .padding(vertical = 8.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                // Only the selected group is composed, so the cards of the hidden tab are not in
                // the tree at all.
                if (tab == DepositTab.CRYPTO) crypto() else cash()
            }
        }
        // In TABS mode the tracker card sits outside the tab switch, so it stays visible on either
        // tab.
        if (!hideDepositTracker) {
            DepositMenuCard(Icons.Default.History, GartenorStrings.DepositModal.DepositTracker.title, GartenorStrings.DepositModal.DepositTracker.subtitle, onClick = onDepositTracker)
        }
    }
}

// One option card, laid out like the loading skeleton's MenuSkeletonButton.
@Composable
private fun DepositMenuCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    trailingIconUrls: List<String> = emptyList(),
    onClick: () -> Unit,
) {
    val theme = LocalGartenorTheme.current
    // Padding comes after clickable, so the 12dp inset is part of the touch target and the whole
    // card responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A 36dp rounded tile with a centred 20dp tinted icon, which leaves 8dp of tile around the
        // glyph on each side.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(theme.cardIconBackgroundColor),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = theme.cardIconColor, modifier = Modifier.size(20.dp))
        }
        // Weight 1f lets the text take all the leftover width, which pushes the trailing icons
        // against the card's end edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = theme.cardTitleColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = theme.cardSubtitleColor, fontSize = 13.sp)
        }
        // Negative spacing makes each icon overlap the one before it by 8dp. With four icons the
        // row is 4 × 24 − 3 × 8 = 72dp wide.
        Row(horizontalArrangement = Arrangement.spacedBy((-8).dp)) {
            // At most the first four URLs are drawn, and any extras are dropped. An empty list
            // leaves this row with no content.
            trailingIconUrls.take(4).forEach { url ->
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.size(24.dp).clip(CircleShape))
            }
        }
    }
}
