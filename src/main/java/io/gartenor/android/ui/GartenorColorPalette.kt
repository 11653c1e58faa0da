/*
 * Describes a color theme as hex strings, one per UI role, and supplies a dark and a light preset.
 * Six roles have defaults, so a caller must give only the seven surface and text roles. Because it
 * is a data class, copy() can derive a variant from either preset.
 */
package io.gartenor.android.ui

data class GartenorColorPalette(
    val background: String,
    val card: String,
    val muted: String,
    val foreground: String,
    val mutedForeground: String,
    val foregroundSubtle: String = "#636366",
    val border: String,
    val accent: String,
    val primary: String,
    val primaryForeground: String = "#FFFFFF",
    val success: String = "#34C759",
    val pending: String = "#FF9500",
    val error: String = "#FF3B30",
) {
    companion object {
        /**
         * Dark preset; it passes every role explicitly, even where the value matches the
         * constructor default.
         */
        val defaultDark = GartenorColorPalette(
            background = "#1C1C1E",
            card = "#2C2C2E",
            muted = "#3A3A3C",
            foreground = "#FFFFFF",
            mutedForeground = "#8E8E93",
            foregroundSubtle = "#636366",
            border = "#38383A",
            accent = "#2C2C2E",
            primary = "#007AFF",
            primaryForeground = "#FFFFFF",
            success = "#34C759",
            pending = "#FF9500",
            error = "#FF3B30",
        )

        /**
         * Light preset; it shares primary, mutedForeground and the status colors with the dark
         * preset and differs in surfaces, text and border.
         */
        val defaultLight = GartenorColorPalette(
            background = "#FFFFFF",
            card = "#F2F2F7",
            muted = "#E5E5EA",
            foreground = "#000000",
            mutedForeground = "#8E8E93",
            foregroundSubtle = "#AEAEB2",
            border = "#C6C6C8",
            accent = "#F2F2F7",
            primary = "#007AFF",
            primaryForeground = "#FFFFFF",
            success = "#34C759",
            pending = "#FF9500",
            error = "#FF3B30",
        )
    }
}
