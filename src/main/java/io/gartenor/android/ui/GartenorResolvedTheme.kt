/*
 * Turns an optional appearance configuration and a dark-mode flag into one flat snapshot of
 * Compose colors and dimensions for the UI. The companion's resolve first picks a base palette for
 * the mode and applies the top-level accent and background overrides. For each component style
 * group it then uses the group's own value when set and a palette color otherwise, parsing hex
 * strings with Color.fromHex and turning numeric radii and widths into dp. Fonts are passed
 * through unchanged, and two lazily built defaults cover the case where no appearance is given at
 * all.
 */
package io.gartenor.android.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * All resolved colors and dimensions for a given appearance + dark mode.
 */
data class GartenorResolvedTheme(
    // Global palette
    val background: Color,
    val card: Color,
    val muted: Color,
    val foreground: Color,
    val mutedForeground: Color,
    val foregroundSubtle: Color,
    val accent: Color,
    val primary: Color,
    val primaryForeground: Color,
    val successColor: Color,
    val pendingColor: Color,
    val errorColor: Color,

    // Card component
    val cardRadius: Dp,
    val cardBorderWidth: Dp,
    val cardBorderColor: Color,
    val cardTitleColor: Color,
    val cardSubtitleColor: Color,
    val cardIconColor: Color,
    val cardActionColor: Color,
    val cardTextRightColor: Color,
    val cardRowLeftLabel: Color,
    val cardRowRightLabel: Color,
    val cardActionIcon: Color,
    val cardIconBackgroundColor: Color,
    val cardLabelColor: Color,
    val cardDescriptionColor: Color,
    val cardLabelRightColor: Color,
    val cardHeaderColor: Color,
    val cardSubtextRightColor: Color,

    // Container component
    val containerBackgroundColor: Color,
    val containerRadius: Dp,
    val containerBorderWidth: Dp,
    val containerBorderColor: Color,
    val containerTitleColor: Color,
    val containerSubtitleColor: Color,
    val containerActionTitle: Color,
    val containerActionColor: Color,
    val containerIconBackgroundColor: Color,
    val containerIconColor: Color,
    val containerButtonTitleColor: Color,
    val containerButtonColor: Color,

    // Button component
    val buttonBackgroundColor: Color,
    val buttonRadius: Dp,
    val buttonBorderWidth: Dp,
    val buttonBorderColor: Color,

    // Input component
    val inputRadius: Dp,
    val inputBorderWidth: Dp,
    val inputBorderColor: Color,
    val inputBackgroundColor: Color,

    // Header
    val headerTitleColor: Color,
    val headerButtonColor: Color,

    // Search
    val searchPlaceholderColor: Color,
    val searchBackgroundColor: Color,
    val searchInputColor: Color,

    // List
    val listTitleSectionColor: Color,

    // Fonts
    val fonts: GartenorFonts? = null,
) {
    // Returns null whenever no fonts were supplied, which is always the case for both cached
    // defaults, so callers must handle a missing family.
    fun fontFamily(): FontFamily? = fonts?.fontFamily

    // Holds the resolver and two cached results. The defaults are built on first access only and
    // reused afterwards, since resolve with a null appearance depends on nothing but the mode
    // flag.
    companion object {
        /**
         * Resolve a concrete color scheme from a [GartenorAppearance] and the current dark mode state.
         * Falls back to palette defaults for any property left as `null`.
         */
        fun resolve(appearance: GartenorAppearance?, isDark: Boolean): GartenorResolvedTheme {
            // Resolve global palette (dark vs light, with top-level overrides)
            val defaultPalette = if (isDark) GartenorColorPalette.defaultDark else GartenorColorPalette.defaultLight
            // Only the palette matching the current mode is consulted. If isDark is true and the
            // appearance sets only a light palette, this is null and the default dark palette is
            // used, so a custom palette never leaks into the other mode.
            val rawPalette = if (isDark) appearance?.dark else appearance?.light
            // The chosen palette is taken whole rather than merged field by field with the
            // default. A supplied palette therefore replaces every default palette color, not just
            // the ones it seems to change.
            val basePalette = rawPalette ?: defaultPalette

            // Top-level accent and background overrides win over whichever palette was chosen, in
            // both modes. For example, with isDark true, no dark palette and accentColor set, the
            // default dark palette is used with only its accent replaced. This step runs before
            // component resolution, so every fallback below to palette.background or
            // palette.accent already sees these overrides.
            val palette = basePalette.copy(
                accent = appearance?.accentColor ?: basePalette.accent,
                background = appearance?.backgroundColor ?: basePalette.background,
            )

            // When the appearance or its components block is null, every group below falls back to
            // a default-constructed style object. Its null color fields then route to the palette,
            // and its radius and width come from that style class's own defaults.
            val components = appearance?.components
            // The card group also feeds the global card color below, so a card backgroundColor
            // override changes the top-level card value and not only the card component.
            val cardStyles = components?.card ?: GartenorCardStyles()
            val contStyles = components?.container ?: GartenorContainerStyles()
            val btnStyles = components?.button ?: GartenorButtonStyles()
            val inputStyles = components?.input ?: GartenorInputStyles()
            val headerStyles = components?.header ?: GartenorHeaderStyles()
            val searchStyles = components?.search ?: GartenorSearchStyles()
            // Each group is resolved independently. Setting one component's styles has no effect
            // on any other component's fallbacks.
            val listStyles = components?.list ?: GartenorListStyles()

            // Most entries follow the pattern "component value, else palette value", parsed from
            // hex. There are a few exceptions. Radii and border widths have no palette fallback
            // and are converted straight to dp. The card icon background defaults to the primary
            // color at 15% alpha, but an explicit value is used exactly as given, with no alpha
            // applied. The container icon background falls back to the success color. Example:
            // with no card iconBackgroundColor, cardIconBackgroundColor is palette.primary parsed
            // and copied with alpha 0.15, while cardIconColor is the same primary at its full
            // alpha.
            return GartenorResolvedTheme(
                // Global palette
                background = Color.fromHex(palette.background),
                card = Color.fromHex(cardStyles.backgroundColor ?: palette.card),
                muted = Color.fromHex(palette.muted),
                foreground = Color.fromHex(palette.foreground),
                mutedForeground = Color.fromHex(palette.mutedForeground),
                foregroundSubtle = Color.fromHex(palette.foregroundSubtle),
                accent = Color.fromHex(palette.accent),
                primary = Color.fromHex(palette.primary),
                primaryForeground = Color.fromHex(palette.primaryForeground),
                successColor = Color.fromHex(palette.success),
                pendingColor = Color.fromHex(palette.pending),
                errorColor = Color.fromHex(palette.error),

                // Card component
                cardRadius = cardStyles.borderRadius.dp,
                cardBorderWidth = cardStyles.borderWidth.dp,
                cardBorderColor = Color.fromHex(cardStyles.borderColor ?: palette.border),
                cardTitleColor = Color.fromHex(cardStyles.titleColor ?: palette.foreground),
                cardSubtitleColor = Color.fromHex(cardStyles.subtitleColor ?: palette.mutedForeground),
                cardIconColor = Color.fromHex(cardStyles.iconColor ?: palette.primary),
                cardActionColor = Color.fromHex(cardStyles.actionColor ?: palette.mutedForeground),
                cardTextRightColor = Color.fromHex(cardStyles.textRightColor ?: palette.foreground),
                cardRowLeftLabel = Color.fromHex(cardStyles.rowLeftLabel ?: palette.mutedForeground),
                cardRowRightLabel = Color.fromHex(cardStyles.rowRightLabel ?: palette.foreground),
                cardActionIcon = Color.fromHex(cardStyles.actionIcon ?: palette.mutedForeground),
                cardIconBackgroundColor = cardStyles.iconBackgroundColor?.let { Color.fromHex(it) }
                    ?: Color.fromHex(palette.primary).copy(alpha = 0.15f),
                cardLabelColor = Color.fromHex(cardStyles.labelColor ?: palette.mutedForeground),
                cardDescriptionColor = Color.fromHex(cardStyles.descriptionColor ?: palette.mutedForeground),
                cardLabelRightColor = Color.fromHex(cardStyles.labelRightColor ?: palette.mutedForeground),
                cardHeaderColor = Color.fromHex(cardStyles.headerColor ?: palette.mutedForeground),
                cardSubtextRightColor = Color.fromHex(cardStyles.subtextRightColor ?: palette.mutedForeground),

                // Container component
                containerBackgroundColor = Color.fromHex(contStyles.backgroundColor ?: palette.background),
                containerRadius = contStyles.borderRadius.dp,
                containerBorderWidth = contStyles.borderWidth.dp,
                containerBorderColor = Color.fromHex(contStyles.borderColor ?: palette.border),
                containerTitleColor = Color.fromHex(contStyles.titleColor ?: palette.foreground),
                containerSubtitleColor = Color.fromHex(contStyles.subtitleColor ?: palette.mutedForeground),
                containerActionTitle = Color.fromHex(contStyles.actionTitle ?: palette.mutedForeground),
                containerActionColor = Color.fromHex(contStyles.actionColor ?: palette.mutedForeground),
                containerIconBackgroundColor = Color.fromHex(contStyles.iconBackgroundColor ?: palette.success),
                containerIconColor = Color.fromHex(contStyles.iconColor ?: palette.foreground),
                containerButtonTitleColor = Color.fromHex(contStyles.buttonTitleColor ?: palette.foreground),
                containerButtonColor = Color.fromHex(contStyles.buttonColor ?: palette.primary),

                // Button component
                buttonBackgroundColor = Color.fromHex(btnStyles.backgroundColor ?: palette.primary),
                buttonRadius = btnStyles.borderRadius.dp,
                buttonBorderWidth = btnStyles.borderWidth.dp,
                buttonBorderColor = Color.fromHex(btnStyles.borderColor ?: palette.border),

                // Input component
                inputRadius = inputStyles.borderRadius.dp,
                inputBorderWidth = inputStyles.borderWidth.dp,
                inputBorderColor = Color.fromHex(inputStyles.borderColor ?: palette.border),
                inputBackgroundColor = Color.fromHex(inputStyles.backgroundColor ?: palette.card),

                // Header
                headerTitleColor = Color.fromHex(headerStyles.titleColor ?: palette.foreground),
                headerButtonColor = Color.fromHex(headerStyles.buttonColor ?: palette.foreground),

                // Search
                searchPlaceholderColor = Color.fromHex(searchStyles.placeholderColor ?: palette.mutedForeground),
                searchBackgroundColor = Color.fromHex(searchStyles.backgroundColor ?: palette.card),
                searchInputColor = Color.fromHex(searchStyles.inputColor ?: palette.foreground),

                // List
                listTitleSectionColor = Color.fromHex(listStyles.titleSectionColor ?: palette.mutedForeground),

                // Fonts (passed through)
                fonts = appearance?.fonts,
            )
        }

        /** Resolved default dark theme (all components use default palette). */
        val defaultDark: GartenorResolvedTheme by lazy { resolve(null, isDark = true) }

        /** Resolved default light theme. */
        val defaultLight: GartenorResolvedTheme by lazy { resolve(null, isDark = false) }
    }
}
