/*
 * Holds optional title and button colors, as strings, for a header component.
 */
package io.gartenor.android.ui

data class GartenorHeaderStyles(
    val titleColor: String? = null,
    val buttonColor: String? = null,
)
