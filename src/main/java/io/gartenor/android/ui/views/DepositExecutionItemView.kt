/*
 * Draws one execution as a row of the deposit tracker: the source token's icon with the
 * destination token's icon overlapping it, the amount, the time it was created, and the status in
 * the theme's success, pending or error colour. The whole row is clickable.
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gartenor.android.api.AutoSwapResponse
import io.gartenor.android.api.SourceTokenMetadata
import io.gartenor.android.ui.LocalGartenorTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The USD amount when the API gives one ("$12.50"), else the source amount in its token
 * ("0.5 ETH"), else an empty string.
 */
internal fun executionAmountText(execution: AutoSwapResponse): String =
    execution.sourceAmountUsd?.toDoubleOrNull()?.let { String.format(Locale.US, "$%.2f", it) }
        ?: tokenAmountText(execution.sourceAmountBaseUnit, execution.sourceTokenMetadata)
        ?: ""

/**
 * A base-unit amount in whole tokens with the token's symbol: "1500000" of a 6-decimal USDC gives
 * "1.5 USDC". Null when the amount is missing or not a number; without decimals the amount stays
 * in base units.
 */
internal fun tokenAmountText(baseUnits: String?, token: SourceTokenMetadata?): String? {
    val amount = baseUnits?.toBigDecimalOrNull() ?: return null
    val whole = amount.movePointLeft(token?.decimals ?: 0).stripTrailingZeros().toPlainString()
    return listOfNotNull(whole, token?.symbol).joinToString(" ")
}

/** The createdAt time in the device's zone, as "May 1, 10:00 AM"; empty when it cannot be read. */
internal fun executionTimeText(createdAt: String?): String =
    parseIsoTimestamp(createdAt)?.let { SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(Date(it)) } ?: ""

@Composable
fun DepositExecutionItemView(
    execution: AutoSwapResponse,
    onClick: () -> Unit,
) {
    val theme = LocalGartenorTheme.current
    val statusColor = executionStatusColor(execution.status, theme)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The destination icon sits 16dp to the right of the source icon, over its right half.
        Box(modifier = Modifier.width(48.dp)) {
            ExecutionTokenIcon(execution.sourceTokenMetadata?.getIconUrl())
            Box(modifier = Modifier.offset(x = 16.dp)) {
                ExecutionTokenIcon(execution.destinationTokenMetadata?.getIconUrl())
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = executionAmountText(execution),
                color = theme.cardTitleColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = executionTimeText(execution.createdAt),
                color = theme.cardSubtitleColor,
                fontSize = 12.sp,
            )
        }
        Text(
            text = executionStatusLabel(execution.status),
            color = statusColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

// A 32dp round token icon; a missing or blank URL leaves a muted circle.
@Composable
internal fun ExecutionTokenIcon(url: String?) {
    val theme = LocalGartenorTheme.current
    val modifier = Modifier
        .size(32.dp)
        .clip(CircleShape)
        .background(theme.muted)
    if (url.isNullOrBlank()) {
        Box(modifier = modifier)
        return
    }
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}
