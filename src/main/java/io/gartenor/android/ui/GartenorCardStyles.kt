package io.gartenor.android.ui

/**
 * Optional per-section style overrides for the card.
 *
 * Every field is optional: `borderRadius` defaults to 12, `borderWidth`
 * to 0, and all other fields default to null. Set only the fields you want
 * to override.
 */
data class GartenorCardStyles(
    val borderRadius: Float = 12f,
    val borderWidth: Float = 0f,
    val borderColor: String? = null,
    val backgroundColor: String? = null,
    val titleColor: String? = null,
    val subtitleColor: String? = null,
    val iconColor: String? = null,
    val actionColor: String? = null,
    val textRightColor: String? = null,
    val rowLeftLabel: String? = null,
    val rowRightLabel: String? = null,
    val actionIcon: String? = null,
    val iconBackgroundColor: String? = null,
    val labelColor: String? = null,
    val descriptionColor: String? = null,
    val labelRightColor: String? = null,
    val headerColor: String? = null,
    val subtextRightColor: String? = null,
)
