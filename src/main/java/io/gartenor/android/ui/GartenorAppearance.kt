/*
 * Collects a host's optional look overrides: a palette per mode, top-level accent and background
 * colours, per-component styles and fonts. Every field defaults to null, and
 * GartenorResolvedTheme.resolve falls back to the defaults for whatever is left unset.
 */
package io.gartenor.android.ui

data class GartenorAppearance(
    /** Palette used in light mode; null keeps [GartenorColorPalette.defaultLight]. */
    val light: GartenorColorPalette? = null,
    /** Palette used in dark mode; null keeps [GartenorColorPalette.defaultDark]. */
    val dark: GartenorColorPalette? = null,
    /** Accent colour as hex; overrides the palette's accent in both modes. */
    val accentColor: String? = null,
    /** Background colour as hex; overrides the palette's background in both modes. */
    val backgroundColor: String? = null,
    val components: GartenorComponentConfig? = null,
    val fonts: GartenorFonts? = null,
)
