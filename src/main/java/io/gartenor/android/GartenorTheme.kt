package io.gartenor.android

/**
 * Theme for Gartenor UI components
 */
enum class GartenorTheme {
    /** Light theme */
    LIGHT,
    /** Dark theme */
    DARK,
    /** Auto theme (follows system setting) */
    AUTO
}
