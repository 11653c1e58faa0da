/*
 * Draws rounded placeholder blocks filled with a moving diagonal shimmer and arranges them into a
 * loading layout for a crypto deposit screen. SkeletonView takes its colour from the current
 * theme's card colour, animates a gradient across it and sizes itself. TransferCryptoSkeleton only
 * places many SkeletonViews with fixed sizes, spacers and clip shapes. Each block runs its own
 * infinite transition, so the blocks share no state.
 */
package io.gartenor.android.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gartenor.android.ui.LocalGartenorTheme

/**
 * Takes the given width, or the full available width when width is null, and loops its shimmer for
 * as long as it stays in composition.
 */
@Composable
fun SkeletonView(
    modifier: Modifier = Modifier,
    width: Dp? = null,
    height: Dp = 16.dp,
    isDark: Boolean = true,  // Unused
) {
    val theme = LocalGartenorTheme.current
    val base = theme.card
    // The middle colour is the card colour at half alpha, so the highlight follows the theme.
    val shimmer = listOf(
        base,
        base.copy(alpha = 0.5f),
        base,
    )

    val infiniteTransition = rememberInfiniteTransition("shimmer")
    // Runs linearly from 0 to 1000 pixels every 1500 ms, then jumps back to 0, so the sweep only
    // ever moves one way.
    val translateAnim by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmer",
    )

    // The gradient spans a 200-pixel diagonal that ends at the animated value, and the default
    // clamp mode fills past both ends with base. At 500 the band runs from (300, 300) to (500,
    // 500), with the lightest point at (400, 400).
    val brush = Brush.linearGradient(
        colors = shimmer,
        start = Offset(translateAnim - 200f, translateAnim - 200f),
        end = Offset(translateAnim, translateAnim),
    )

    // The caller's modifier comes first, so any clip it adds wraps the 4 dp clip below, and the
    // larger radius shows on the corners.
    val sizeModifier = modifier
        .then(if (width != null) Modifier.width(width) else Modifier.fillMaxWidth())
        .height(height)

    Box(
        modifier = sizeModifier
            .clip(RoundedCornerShape(4.dp))
            .background(brush),
    )
}

@Composable
fun TransferCryptoSkeleton(
    modifier: Modifier = Modifier,
    isDark: Boolean = true,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Network selector placeholder
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SkeletonView(width = 50.dp, height = 14.dp, isDark = isDark)
            SkeletonView(
                modifier = Modifier.clip(RoundedCornerShape(14.dp)),
                height = 56.dp,
                isDark = isDark,
            )
        }

        // Coin selector placeholder
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SkeletonView(width = 100.dp, height = 14.dp, isDark = isDark)
            SkeletonView(
                modifier = Modifier.clip(RoundedCornerShape(14.dp)),
                height = 56.dp,
                isDark = isDark,
            )
        }

        // Deposit address section
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            SkeletonView(width = 80.dp, height = 14.dp, isDark = isDark)
            // Arrangement.Top adds no gaps, so only these spacers separate the label, the 200 dp
            // square and the address line.
            Spacer(modifier = Modifier.height(12.dp))

            // QR placeholder
            SkeletonView(
                modifier = Modifier.clip(RoundedCornerShape(16.dp)),
                width = 200.dp,
                height = 200.dp,
                isDark = isDark,
            )
            Spacer(modifier = Modifier.height(6.dp))
            SkeletonView(width = 140.dp, height = 26.dp, isDark = isDark)
        }

        // The column's 16 dp spacing also applies on both sides of this spacer, which puts the
        // order status 56 dp below the address line.
        Spacer(modifier = Modifier.height(24.dp))

        // Order status skeleton
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkeletonView(
                    modifier = Modifier.clip(RoundedCornerShape(12.dp)),
                    width = 24.dp,
                    height = 24.dp,
                    isDark = isDark,
                )
                SkeletonView(width = 120.dp, height = 14.dp, isDark = isDark)
                // Takes all leftover width and pushes the last block to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                SkeletonView(width = 20.dp, height = 14.dp, isDark = isDark)
            }
        }
    }
}
