/*
 * Draws one exchange holding as a themed card row: its icon, name and currency, and its amount in
 * the currency and in USD. An unsupported holding is dimmed and its row does nothing when tapped.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.api.ExchangeHolding
import io.gartenor.android.ui.GartenorResolvedTheme

/**
 * onClick is always attached; HoldingClickAction is what ignores a tap on an unsupported holding.
 */
@Composable
internal fun HoldingRow(
    holding: ExchangeHolding,
    isSupported: Boolean,
    theme: GartenorResolvedTheme,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .alpha(if (isSupported) 1f else 0.4f)
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ExchangeIcon(holding.getIconUrl(), holding.name ?: holding.currency, 36, theme)
        Column(modifier = Modifier.weight(1f)) {
            Text(holding.name ?: holding.currency, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = theme.cardTitleColor)
            Text(holding.currency, fontSize = 12.sp, color = theme.cardSubtitleColor)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text("${holding.amount} ${holding.currency}", fontSize = 14.sp, color = theme.cardTextRightColor, textAlign = TextAlign.End)
            // A holding without a USD value shows only its amount in the currency.
            holding.amountUsd?.toDoubleOrNull()?.let {
                Text("$${it.formattedWithCommas()}", fontSize = 12.sp, color = theme.cardSubtextRightColor)
            }
        }
    }
}
