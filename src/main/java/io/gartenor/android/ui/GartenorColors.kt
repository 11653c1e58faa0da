/*
 * Maps UI roles to Compose Color values, each role having a dark and a light constant chosen by a
 * flag. The flag defaults to isSystemInDarkTheme(), which is why the chooser functions are
 * composable and must run inside composition. The constants themselves can be read from any code.
 */
package io.gartenor.android.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Provides colors that adapt to light/dark mode.
 */
object GartenorColors {
    val cardBackgroundDark = Color(0xFF1C1C1E)
    val cardBackgroundLight = Color.White

    val secondaryBackgroundDark = Color(0xFF2C2C2E)
    val secondaryBackgroundLight = Color(0xFFF2F2F7)

    val mutedBackgroundDark = Color(0xFF3A3A3C)
    val mutedBackgroundLight = Color(0xFFE5E5EA)
    val mutedForeground = Color(0xFF8E8E93)

    val accentBackgroundDark = Color(0xFF1A3A5C)
    val accentBackgroundLight = Color(0xFFE3F2FD)

    val blueAccent = Color(0xFF007AFF)

    /**
     * Passing isDark overrides the system setting; for example, cardBackground(isDark = true)
     * returns 0xFF1C1C1E whatever mode the device uses.
     */
    @Composable
    fun cardBackground(isDark: Boolean = isSystemInDarkTheme()): Color =
        if (isDark) cardBackgroundDark else cardBackgroundLight

    @Composable
    fun secondaryBackground(isDark: Boolean = isSystemInDarkTheme()): Color =
        if (isDark) secondaryBackgroundDark else secondaryBackgroundLight

    @Composable
    fun mutedBackground(isDark: Boolean = isSystemInDarkTheme()): Color =
        if (isDark) mutedBackgroundDark else mutedBackgroundLight

    @Composable
    fun foreground(isDark: Boolean = isSystemInDarkTheme()): Color =
        if (isDark) Color.White else Color.Black

    /**
     * Takes no flag because the same gray serves both modes.
     */
    @Composable
    fun mutedForeground(): Color = mutedForeground

    @Composable
    fun accentBackground(isDark: Boolean = isSystemInDarkTheme()): Color =
        if (isDark) accentBackgroundDark else accentBackgroundLight
}
