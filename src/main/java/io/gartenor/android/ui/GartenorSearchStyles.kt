package io.gartenor.android.ui

/**
 * Search input styles.
 */
data class GartenorSearchStyles(
    /** Placeholder text color */
    val placeholderColor: String? = null,
    val backgroundColor: String? = null,
    /** Search input text color */
    val inputColor: String? = null
)
