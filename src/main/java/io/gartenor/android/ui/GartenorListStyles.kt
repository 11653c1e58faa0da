package io.gartenor.android.ui

/**
 * List and section styles.
 */
data class GartenorListStyles(
    /** Color of section titles */
    val titleSectionColor: String? = null
)
