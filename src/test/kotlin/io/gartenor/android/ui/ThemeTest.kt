/*
 * Checks how GartenorResolvedTheme.resolve turns a GartenorAppearance into concrete colors, and
 * how the app's theme modes map to dark or light. The resolve tests call it directly with isDark
 * fixed. darkFlags reads isDark inside a real composition, so the system night setting that
 * Robolectric reports decides the result.
 */
package io.gartenor.android.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import io.gartenor.android.GartenorTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Only background and primary are changed, so a test can tell light-palette values apart from
     * built-in defaults.
     */
    private val lightPalette = GartenorColorPalette.defaultLight.copy(background = "#101010", primary = "#00FF00")

    @Test fun modePicksOnlyItsOwnPalette() {
        val appearance = GartenorAppearance(light = lightPalette)
        assertEquals(Color(0xFF101010), GartenorResolvedTheme.resolve(appearance, isDark = false).background)
        // The appearance gives only a light palette, so dark mode must ignore its #101010 and fall
        // back to the default dark background.
        assertEquals(Color(0xFF1C1C1E), GartenorResolvedTheme.resolve(appearance, isDark = true).background)
    }

    /**
     * Top-level accentColor and backgroundColor beat the dark palette's own background. The
     * background override also fills the container background.
     */
    @Test fun topLevelOverridesWinOverPalette() {
        val theme = GartenorResolvedTheme.resolve(
            GartenorAppearance(dark = GartenorColorPalette.defaultDark.copy(background = "#101010"),
                accentColor = "#123456", backgroundColor = "#ABCDEF"),
            isDark = true,
        )
        assertEquals(Color(0xFFABCDEF), theme.background)
        assertEquals(Color(0xFFABCDEF), theme.containerBackgroundColor)
        assertEquals(Color(0xFF123456), theme.accent)
    }

    @Test fun componentValueElsePaletteAndIconBackgroundAlpha() {
        val components = GartenorComponentConfig(
            button = GartenorButtonStyles(backgroundColor = "#FF0000", borderRadius = 4f),
            card = GartenorCardStyles(backgroundColor = "#222222"),
        )
        val theme = GartenorResolvedTheme.resolve(GartenorAppearance(light = lightPalette, components = components), isDark = false)
        assertEquals(Color(0xFFFF0000), theme.buttonBackgroundColor)
        assertEquals(4f, theme.buttonRadius.value)
        assertEquals(Color(0xFF222222), theme.card)
        // The button gives no border color, so this value comes from the palette side, not from
        // the component.
        assertEquals(Color(0xFFC6C6C8), theme.buttonBorderColor)
        assertEquals(Color(0xFF00FF00), theme.cardIconColor)
        // With no icon background given, the card's icon color (the palette's primary #00FF00) is
        // reused at alpha 0.15.
        assertEquals(Color(0xFF00FF00).copy(alpha = 0.15f), theme.cardIconBackgroundColor)

        val given = GartenorAppearance(components = GartenorComponentConfig(card = GartenorCardStyles(iconBackgroundColor = "#80FF0000")))
        // A given icon background keeps its own alpha (0x80) as written, here in dark mode with no
        // palette at all.
        assertEquals(Color(0x80FF0000), GartenorResolvedTheme.resolve(given, isDark = true).cardIconBackgroundColor)
    }

    private fun darkFlags(): List<Boolean> {
        var flags = emptyList<Boolean>()
        // The flags are captured during composition. waitForIdle makes sure that has run before
        // they are returned, in GartenorTheme.entries order.
        rule.setContent { flags = GartenorTheme.entries.map { isDark(it) } }
        rule.waitForIdle()
        return flags
    }

    /**
     * The first mode is always light, the second always dark, and the third follows the system,
     * which is light here.
     */
    @Test fun autoFollowsLightSystem() = assertEquals(listOf(false, true, false), darkFlags())

    /**
     * The "night" qualifier makes Robolectric report a dark system, so only the third flag
     * changes.
     */
    @Test @Config(qualifiers = "night")
    fun autoFollowsDarkSystem() = assertEquals(listOf(false, true, true), darkFlags())
}
