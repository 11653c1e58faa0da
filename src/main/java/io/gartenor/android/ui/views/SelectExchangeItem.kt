/*
 * Draws a lazily built list of exchange cards, one row per Exchange. A row counts as connected
 * only when the exchange is enabled and IntegrationTokenStore holds a token for its service
 * provider. That flag picks both the subtitle and the trailing controls. Tapping an enabled row
 * passes the exchange and its connected flag to onSelectExchange, and tapping Disconnect passes it
 * to onRequestDisconnect. The loading flag and the single exchangeListBalance come from the caller
 * and apply alike to every connected row.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.gartenor.android.api.Exchange
import io.gartenor.android.api.IntegrationTokenStore
import io.gartenor.android.ui.GartenorResolvedTheme

@Composable
internal fun SelectExchangeItem(
    exchanges: List<Exchange>,
    theme: GartenorResolvedTheme,
    onSelectExchange: (Exchange, Boolean) -> Unit,
    onRequestDisconnect: (Exchange) -> Unit,
    isLoadingExchangeBalance: Boolean,
    exchangeListBalance: Double?,
) {
    LazyColumn {
        items(exchanges) { exchange ->
            val isConnected = exchange.enabled && IntegrationTokenStore.getShared().hasToken(exchange.serviceProvider)
            // Disabled rows get a plain Modifier, so they have no click handler at all and tapping
            // them does nothing.
            val rowClickModifier = if (exchange.enabled)
                Modifier.clickable {
                    onSelectExchange(exchange, isConnected)
                }
            else Modifier
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(theme.cardRadius))
                    .background(theme.card)
                    .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
                    .then(rowClickModifier)
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                ExchangeIcon(exchange.getIconUrl(), exchange.name, 40, theme)
                Column(modifier = Modifier.weight(1f)) {
                    Text(exchange.name, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = theme.cardTitleColor)
                    // Branches are tested in order and the first match wins. For example, a
                    // connected, non-loading row with a balance of 0.0 shows "Connected", and an
                    // unconnected row with a null or empty description shows no subtitle.
                    when {
                        isConnected && isLoadingExchangeBalance -> {
                            // Blank line keeps the row height while the balance loads
                            Text(text = " ", fontSize = 12.sp)
                        }
                        // The balance must be strictly positive; null, zero or negative values
                        // fall through to "Connected".
                        isConnected && exchangeListBalance != null && exchangeListBalance > 0 -> {
                            Text(
                                "$${exchangeListBalance.formattedWithCommas()} • 2 min",
                                fontSize = 12.sp, color = theme.cardSubtitleColor, maxLines = 1,
                            )
                        }
                        isConnected -> {
                            Text("Connected", fontSize = 12.sp, color = theme.successColor, maxLines = 1)
                        }
                        !exchange.description.isNullOrEmpty() -> {
                            Text(exchange.description ?: "", fontSize = 12.sp, color = theme.cardSubtitleColor, maxLines = 1)
                        }
                    }
                }
                when {
                    !exchange.enabled -> {
                        // RoundedCornerShape(50) takes a percentage, so the badge gets fully
                        // rounded pill ends.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(theme.muted)
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        ) {
                            Text("Coming Soon", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = theme.mutedForeground)
                        }
                    }
                    isConnected -> {
                        Text(
                            text = "Disconnect",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            color = theme.errorColor,
                            modifier = Modifier.clickable { onRequestDisconnect(exchange) },
                        )
                        // The chevron is decorative, so a null contentDescription keeps
                        // accessibility services from announcing it.
                        Icon(Icons.Filled.ChevronRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = theme.cardActionColor)
                    }
                    else -> {
                        Icon(Icons.Filled.ChevronRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = theme.cardActionColor)
                    }
                }
            }
        }
    }
}
