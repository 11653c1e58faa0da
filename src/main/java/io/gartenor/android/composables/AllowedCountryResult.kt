/*
 * Holds one state of a country-permission lookup: whether it is allowed, the country, a loading
 * flag and any failure.
 */
package io.gartenor.android.composables

data class AllowedCountryResult(
    val isAllowed: Boolean?,
    val countryCode: String?,
    val countryName: String?,
    val isLoading: Boolean,
    val error: Throwable?
) {
    companion object {
        /**
         * Shared in-progress value: isLoading is true and every result field is null.
         */
        val loading = AllowedCountryResult(
            isAllowed = null,
            countryCode = null,
            countryName = null,
            isLoading = true,
            error = null
        )
    }
}
