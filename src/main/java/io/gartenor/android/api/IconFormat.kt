/*
 * Converts icon formats to lowercase text and back; toString and fromString round-trip each value.
 */
package io.gartenor.android.api

/**
 * An enum representing the available icon formats:
 * - SVG
 * - PNG
 */
enum class IconFormat {
    SVG,
    PNG;

    override fun toString(): String {
        return when (this) {
            SVG -> "svg"
            PNG -> "png"
        }
    }

    companion object {
        fun fromString(value: String): IconFormat? {
            // Lowercasing makes parsing case-insensitive, so "PNG" yields PNG; unrecognised text
            // returns null.
            return when (value.lowercase()) {
                "svg" -> SVG
                "png" -> PNG
                else -> null
            }
        }
    }
}
