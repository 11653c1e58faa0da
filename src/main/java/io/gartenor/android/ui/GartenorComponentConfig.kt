/*
 * Bundles optional style settings for each UI component; every entry defaults to null, so callers
 * may set any subset.
 */
package io.gartenor.android.ui

data class GartenorComponentConfig(
    val card: GartenorCardStyles? = null,
    val container: GartenorContainerStyles? = null,
    val button: GartenorButtonStyles? = null,
    val input: GartenorInputStyles? = null,
    val header: GartenorHeaderStyles? = null,
    val search: GartenorSearchStyles? = null,
    val list: GartenorListStyles? = null,
)
