/*
 * Fetches the caller's IP-based country and the project config (using the optional publishable
 * key) at the same time, then returns either the allow decision or the thrown exception as one
 * AllowedCountryResult with loading cleared.
 */
package io.gartenor.android.composables

import io.gartenor.android.api.APIClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Checks whether the user's IP-based country is allowed by the project config.
 *
 * Both API calls (IP address resolution and project config fetch) run in parallel
 * using coroutines.
 */
internal class AllowedCountryChecker(private val apiClient: APIClient = APIClient.shared) {
    /**
     * Performs the country check by calling both APIs in parallel.
     *
     * @param publishableKey Optional publishable key
     * @return [AllowedCountryResult] with the check outcome
     */
    suspend fun check(publishableKey: String? = null): AllowedCountryResult {
        return try {
            // coroutineScope returns only after both requests finish; if either throws, the other
            // is cancelled and the exception reaches the catch below.
            val (ipData, configData) = coroutineScope {
                val ipDeferred = async { apiClient.getIpAddress() }
                val configDeferred = async { apiClient.getProjectConfig(publishableKey) }
                // Both async blocks start before the first await, so the two requests run at the
                // same time rather than one after the other.
                Pair(ipDeferred.await(), configDeferred.await())
            }

            val allowed = isAllowed(ipData, configData)

            AllowedCountryResult(
                isAllowed = allowed,
                countryCode = ipData.alpha2.lowercase(),
                countryName = ipData.country,
                isLoading = false,
                error = null,
            )
        } catch (e: Exception) {
            // Any failure gives null allow and country fields and keeps the exception in error.
            AllowedCountryResult(
                isAllowed = null,
                countryCode = null,
                countryName = null,
                isLoading = false,
                error = e,
            )
        }
    }
}
