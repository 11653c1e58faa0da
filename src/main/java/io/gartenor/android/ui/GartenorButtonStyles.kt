package io.gartenor.android.ui

/**
 * Button styles.
 */
data class GartenorButtonStyles(
    /** Background color; null uses the palette's primary color */
    val backgroundColor: String? = null,
    val borderRadius: Float = 12f,
    val borderWidth: Float = 0f,
    /** Border color; null uses the palette's border color */
    val borderColor: String? = null
)
