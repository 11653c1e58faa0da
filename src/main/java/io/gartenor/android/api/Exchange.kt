/*
 * Models one exchange entry decoded by kotlinx.serialization, mapping snake_case JSON keys such as
 * service_provider and supported_networks onto Kotlin properties through @SerialName. Only
 * serviceProvider, serviceProviderDisplayName and enabled are required; every other field defaults
 * to null, so a payload that omits them still decodes, and callers must handle null lists rather
 * than assume empty ones. The id and name properties are computed getters with no backing field,
 * so they are not serialized and always mirror the constructor values. Icon selection is delegated
 * to resolveIconUrl, which receives both the structured icon list and the single iconUrl string.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a cryptocurrency exchange or service provider that supports fiat on-ramps.
 *
 * This class contains information about an exchange including its name, availability,
 * supported currencies, and networks. Use the exchange properties to provide filtering
 * options or display available trading options.
 *
 */
@Serializable
data class Exchange(
    /**
     * The unique identifier for the service provider.
     *
     * Use this value when filtering or specifying the service provider in API requests.
     */
    @SerialName("service_provider")
    val serviceProvider: String,

    /**
     * The human-readable display name of the service provider.
     *
     * Use this value for UI display to show users the exchange name.
     */
    @SerialName("service_provider_display_name")
    val serviceProviderDisplayName: String,

    /**
     * An optional description of the exchange.
     */
    val description: String? = null,

    /**
     * The URL of the exchange's icon or logo image.
     *
     * You can use this URL to load and display the exchange logo in your UI.
     */
    @SerialName("icon_url")
    val iconUrl: String? = null,

    /**
     * List of available icon URLs in different formats and sizes.
     *
     * This field provides access to multiple icon formats and variants.
     * If available, prefer using [getIconUrl] for format selection.
     */
    @SerialName("icon_urls")
    val iconUrls: List<IconUrlInfo>? = null,

    /**
     * Whether this exchange is enabled and available for use.
     */
    val enabled: Boolean,

    /**
     * List of blockchain network identifiers supported by this exchange.
     *
     * Use these identifiers to filter offers by blockchain network or display
     * which networks the exchange supports.
     */
    @SerialName("supported_networks")
    val supportedNetworks: List<String>? = null,

    /**
     * List of fiat currency codes supported by this exchange.
     *
     * Use these codes when filtering offers or displaying supported fiat currencies.
     */
    @SerialName("supported_currencies")
    val supportedCurrencies: List<String>? = null
) {
    /**
     * The unique identifier for the exchange.
     *
     * This is an alias for [serviceProvider] provided for convenience.
     */
    val id: String
        get() = serviceProvider

    /**
     * The display name of the exchange.
     *
     * This is an alias for [serviceProviderDisplayName] provided for convenience.
     */
    val name: String
        get() = serviceProviderDisplayName

    /**
     * Returns the best icon URL for display in the given format.
     *
     * This method looks for a matching icon format in [iconUrls].
     * If [iconUrls] is empty, or there is no matching icon format, it falls back to [iconUrl].
     *
     * @param preferredFormat The preferred icon format type to use. Defaults to PNG.
     * @return The most appropriate icon URL for the given format, or empty if no matching icon is found.
     */
    fun getIconUrl(preferredFormat: IconFormat = IconFormat.PNG): String {
        // A null iconUrl is replaced with an empty string before the call, so the fallback argument
        // is never null, and the non-null String return type holds even when both icon fields are
        // absent.
        return resolveIconUrl(iconUrls, iconUrl ?: "", preferredFormat)
    }
}
