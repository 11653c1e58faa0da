/*
 * Shares the resolved theme with every composable of a modal through LocalGartenorTheme, decides
 * whether a GartenorTheme is dark, and parses the palette's hex colour strings.
 */
package io.gartenor.android.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import io.gartenor.android.GartenorTheme

/**
 * The resolved theme of the enclosing modal. Outside any provider it is the default dark theme,
 * matching the configurations' default [GartenorTheme.DARK].
 */
val LocalGartenorTheme = staticCompositionLocalOf { GartenorResolvedTheme.defaultDark }

/**
 * LIGHT and DARK are taken as named; AUTO follows the system setting, which is why this must run
 * inside composition.
 */
@Composable
fun isDark(theme: GartenorTheme): Boolean = when (theme) {
    GartenorTheme.LIGHT -> false
    GartenorTheme.DARK -> true
    GartenorTheme.AUTO -> isSystemInDarkTheme()
}

/**
 * Parses "#RRGGBB" as an opaque colour and "#AARRGGBB" with its own alpha; the "#" is optional.
 */
fun Color.Companion.fromHex(hex: String): Color {
    val digits = hex.removePrefix("#")
    val value = digits.toLong(16)
    return Color(if (digits.length == 6) value or 0xFF000000L else value)
}
