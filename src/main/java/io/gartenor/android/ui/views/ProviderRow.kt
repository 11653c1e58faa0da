/*
 * Draws one onramp quote as a themed card row: the provider's icon and name with an optional
 * "Best price" badge, the fiat amount paid below it, and the token amount received at the end. A
 * selected row gets a primary-coloured border; a click on the row calls onSelect.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.gartenor.android.api.OnrampQuote
import io.gartenor.android.ui.LocalGartenorTheme
import java.util.Locale

/**
 * One provider quote; [amount] is the entered fiat amount and [tokenSymbol] the token bought.
 */
@Composable
internal fun ProviderRow(
    quote: OnrampQuote,
    isSelected: Boolean,
    isBest: Boolean,
    currencySymbol: String,
    amount: String,
    tokenSymbol: String,
    onSelect: () -> Unit,
) {
    val theme = LocalGartenorTheme.current
    // The same shape feeds both clip and border, so the background and the outline share their
    // rounded corners.
    val shape = RoundedCornerShape(theme.cardRadius)
    // Order matters: clip comes before background so the fill is rounded, and clickable comes
    // before padding so the whole card, padding included, takes the tap. A selected row swaps the
    // theme's border for a 2 dp primary one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(theme.card)
            .border(
                if (isSelected) 2.dp else theme.cardBorderWidth,
                if (isSelected) theme.primary else theme.cardBorderColor,
                shape,
            )
            .clickable(onClick = onSelect)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The icon is decorative because the provider name is shown beside it; Coil loads the URL
        // from quote.getIconUrl().
        AsyncImage(
            model = quote.getIconUrl(),
            contentDescription = null,
            modifier = Modifier.size(36.dp).clip(CircleShape),
        )
        // weight(1f) gives this column all the width left over, which pushes the token amount to
        // the row's end edge.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = quote.serviceProviderDisplayName,
                    color = theme.cardTitleColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The caller decides which quote is best; this row only shows the badge.
                if (isBest) {
                    // RoundedCornerShape(50) rounds the corners by 50 percent, which makes a pill,
                    // and the fill is the success colour at 15 percent alpha behind text in the
                    // full colour.
                    Text(
                        text = "Best price",
                        modifier = Modifier
                            .background(theme.successColor.copy(alpha = 0.15f), RoundedCornerShape(50))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = theme.successColor,
                        fontSize = 10.sp,
                    )
                }
            }
            // The entered amount is shown as given, not reformatted: "$" and "100" give "$100".
            Text(text = "$currencySymbol$amount", color = theme.cardSubtitleColor, fontSize = 13.sp)
        }
        // Locale.US keeps the decimal point a dot on every device locale: a destinationAmount of
        // 0.123456 with "ETH" shows as "0.12 ETH".
        Text(
            text = "${String.format(Locale.US, "%.2f", quote.destinationAmount)} $tokenSymbol",
            color = theme.cardTextRightColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
