/*
 * Defines the deposit confirmation behaviors and converts each to and from its lowercase string
 * form.
 */
package io.gartenor.android

enum class DepositConfirmationMode {
    AUTO_UI,

    AUTO_SILENT,

    MANUAL;

    /**
     * Yields exactly the strings fromString matches, so MANUAL becomes "manual" and parses back to
     * MANUAL.
     */
    override fun toString(): String = when (this) {
        AUTO_UI -> "auto_ui"
        AUTO_SILENT -> "auto_silent"
        MANUAL -> "manual"
    }

    companion object {
        // Case-insensitive; unknown values fall back to AUTO_UI
        fun fromString(value: String): DepositConfirmationMode = when (value.lowercase()) {
            "auto_ui" -> AUTO_UI
            "auto_silent" -> AUTO_SILENT
            "manual" -> MANUAL
            else -> AUTO_UI
        }
    }
}
