/*
 * Holds container styling, with a 20 corner radius and no border unless overridden.
 */
package io.gartenor.android.ui

data class GartenorContainerStyles(
    val borderRadius: Float = 20f,
    val borderWidth: Float = 0f,
    val borderColor: String? = null,
    val backgroundColor: String? = null,
    val titleColor: String? = null,
    val subtitleColor: String? = null,
    val actionTitle: String? = null,
    val actionColor: String? = null,
    val iconBackgroundColor: String? = null,
    val iconColor: String? = null,
    val buttonTitleColor: String? = null,
    val buttonColor: String? = null,
)
