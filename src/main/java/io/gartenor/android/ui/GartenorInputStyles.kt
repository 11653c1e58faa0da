package io.gartenor.android.ui

/**
 * Input field styles.
 */
data class GartenorInputStyles(
    val borderRadius: Float = 8f,
    val borderWidth: Float = 1f,
    /** Border color */
    val borderColor: String? = null,
    val backgroundColor: String? = null
)
