/*
 * Draws a loading placeholder shaped like a themed card. A rounded, bordered row holds a square
 * icon block, two stacked text bars that fill the middle width, and four overlapping circles at
 * the end. Every block is a SkeletonView that gets the same isDark flag, so all parts switch look
 * together.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.gartenor.android.ui.GartenorResolvedTheme
import io.gartenor.android.ui.components.SkeletonView

// Skeleton placeholder layout used for the menu button, drawn from the theme's card values.

@Composable
private fun MenuSkeletonButton(theme: GartenorResolvedTheme, isDark: Boolean) {
    // Clip comes before background so the fill follows the rounded corners. The border reuses the
    // same radius so the outline matches. Padding is applied last, insetting content 12dp inside
    // the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(theme.cardRadius))
            .background(theme.card)
            .border(theme.cardBorderWidth, theme.cardBorderColor, RoundedCornerShape(theme.cardRadius))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Icon placeholder
        SkeletonView(Modifier.clip(RoundedCornerShape(8.dp)), 36.dp, 36.dp, isDark)
        
        // Text placeholders
        Column(
            modifier = Modifier.weight(1f), 
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The title bar is taller but shorter (14 by 120dp) than the subtitle bar (12 by
            // 160dp).
            SkeletonView(height = 14.dp, width = 120.dp, isDark = isDark)
            SkeletonView(height = 12.dp, width = 160.dp, isDark = isDark)
        }
        
        // Trailing overlapping circle placeholders
        Row(
            horizontalArrangement = Arrangement.spacedBy((-8).dp),
            verticalAlignment = Alignment.Top
        ) {
            // The -8dp spacing overlaps each 24dp circle with the one before it, so four circles
            // span 4×24 − 3×8 = 72dp.
            repeat(4) {
                SkeletonView(Modifier.clip(CircleShape), 24.dp, 24.dp, isDark)
            }
        }
    }
}
