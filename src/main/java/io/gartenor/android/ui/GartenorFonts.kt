/*
 * Carries an optional Compose font family; null leaves the font choice unset.
 */
package io.gartenor.android.ui

import androidx.compose.ui.text.font.FontFamily

data class GartenorFonts(
    val fontFamily: FontFamily? = null,
)
