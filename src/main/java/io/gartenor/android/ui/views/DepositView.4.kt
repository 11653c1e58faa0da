/*
 * Renders the screen shown when no deposit tokens are available from the user's current location.
 * It shows a deposit header with its title hidden, a muted circular badge holding a place icon
 * crossed by a diagonal stroke, and two centred lines of text. DepositGeoBlockedContent lays out
 * the column and hands the Canvas scope to drawGeoBlockedCanvas, which draws the stroke over the
 * icon.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.ui.LocalGartenorTheme
import io.gartenor.android.ui.components.DepositHeader

@Composable
private fun DepositGeoBlockedContent(
    configuration: DepositConfiguration,
    isDark: Boolean,
    effectiveShowBalance: Boolean,
    projectName: String,
    onClose: () -> Unit
) {
    val theme = LocalGartenorTheme.current

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Branding stays visible while the title is hidden. The chain type is passed as its string
        // form, or as null when destinationChainType is null.
        DepositHeader(
            modalTitle = configuration.modalTitle,
            modifier = Modifier.padding(top = 8.dp),
            hideGartenorBranding = false,
            hideTitle = true,
            isDark = isDark,
            onClose = onClose,
            showBalance = effectiveShowBalance,
            walletAddress = configuration.recipientAddress,
            tokenChain = configuration.destinationChainType?.toString(),
            tokenChainId = configuration.destinationChainId,
            tokenAddress = configuration.destinationTokenAddress,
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
