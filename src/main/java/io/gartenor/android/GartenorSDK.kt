/*
 * Gives apps one process-wide entry point that hands setup and lookups to the shared
 * APIConfiguration instance. The getters read that shared state when called, so they reflect the
 * most recent configure call.
 */
package io.gartenor.android

import io.gartenor.android.api.APIConfiguration

/**
 * Main configuration for the Gartenor SDK
 *
 * Example:
 * ```kotlin
 * // In Application.onCreate()
 * GartenorSDK.configure(
 *     publishableKey = "pk_your_api_key"
 * )
 * ```
 */
object GartenorSDK {
    /**
     * As a const val, this is inlined into calling code when that code is compiled.
     */
    const val VERSION = "1.0.0"

    /**
     * Configure the SDK
     *
     * @param baseURL The base URL for the Gartenor API, or null to keep the configured default
     * @param publishableKey Your publishable API key for authentication
     * @param defaultConfig Optional default configuration for features and tokens
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        baseURL: String? = null,
        publishableKey: String,
        defaultConfig: APIConfiguration.DefaultConfig? = null
    ) {
        // Arguments pass through unchecked. Because @JvmOverloads drops only trailing defaults,
        // Java callers must still pass baseURL, using null for the default.
        APIConfiguration.shared.configure(
            baseURL = baseURL,
            publishableKey = publishableKey,
            defaultConfig = defaultConfig
        )
    }

    /**
     * Get the configured API base URL
     */
    @JvmStatic
    fun getAPIBaseURL(): String = APIConfiguration.shared.baseURL

    /**
     * Get the full URL for an icon
     */
    @JvmStatic
    fun getIconURL(iconPath: String): String = APIConfiguration.shared.iconURL(iconPath)

    /**
     * Check if debug mode is enabled
     */
    @JvmStatic
    fun isDebugMode(): Boolean = APIConfiguration.isDebugMode()
}
