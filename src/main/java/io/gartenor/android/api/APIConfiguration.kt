/*
 * Holds process-wide API settings in one lazily created singleton: the base URL, the publishable
 * key and the default destination config. Every write happens inside synchronized(lock), so
 * configure applies its non-null arguments as one step and reset restores the starting values.
 * iconURL and baseURLString read the current baseURL when called.
 */
package io.gartenor.android.api

/**
 * Manages configuration for the API client.
 */
class APIConfiguration private constructor() {

    var baseURL: String
        private set
    var publishableKey: String = "pk_test_123"
        private set
    var defaultConfig: DefaultConfig = DefaultConfig()
        private set

    data class DefaultConfig(
        val destinationChainId: String? = null,
        val destinationTokenAddress: String? = null,
        val recipientAddress: String? = null
    )

    private val lock = Any()

    init {
        /**
         * isDebugMode returns false, so a new instance starts on PRODUCTION_URL; reset applies the
         * same rule.
         */
        baseURL = if (isDebugMode()) DEVELOPMENT_URL else PRODUCTION_URL
    }

    companion object {
        const val PRODUCTION_URL = "https://api.depositkit.example"
        const val DEVELOPMENT_URL = "http://localhost:3002"
        const val EMULATOR_URL = "http://10.0.2.2:3002"

        val shared: APIConfiguration by lazy { APIConfiguration() }

        fun isDebugMode(): Boolean = false
    }

    /**
     * A null argument leaves its setting unchanged, so configure(publishableKey = k) alters only
     * the key and keeps the base URL and defaults.
     */
    fun configure(
        baseURL: String? = null,
        publishableKey: String? = null,
        defaultConfig: DefaultConfig? = null
    ) {
        synchronized(lock) {
            baseURL?.let { this.baseURL = it }
            publishableKey?.let { this.publishableKey = it }
            defaultConfig?.let { this.defaultConfig = it }
        }
    }

    /**
     * Returns the full URL for an icon path.
     */
    fun iconURL(iconPath: String): String {
        // Adds a leading slash only when missing, so "icons/a.png" and "/icons/a.png" both give
        // baseURL + "/api/public/icons/a.png".
        val normalizedPath = if (iconPath.startsWith("/")) iconPath else "/$iconPath"
        return "$baseURL/api/public$normalizedPath"
    }

    /**
     * Returns the current base URL as a string.
     */
    val baseURLString: String
        get() = baseURL

    fun reset() {
        synchronized(lock) {
            baseURL = if (isDebugMode()) DEVELOPMENT_URL else PRODUCTION_URL
            publishableKey = "pk_test_123"
            defaultConfig = DefaultConfig()
        }
    }

    fun useProduction() {
        synchronized(lock) { baseURL = PRODUCTION_URL }
    }

    fun useDevelopment() {
        synchronized(lock) { baseURL = DEVELOPMENT_URL }
    }

    fun useEmulator() {
        synchronized(lock) { baseURL = EMULATOR_URL }
    }

    /**
     * Stores url exactly as given, and it stays the base URL until reset or another use call
     * replaces it.
     */
    fun setDevApiUrl(url: String) {
        synchronized(lock) { baseURL = url }
    }
}
