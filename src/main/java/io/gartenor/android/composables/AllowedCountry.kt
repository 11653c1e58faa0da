/*
 * Decides whether the user may proceed, based on their IP-derived location and a project's blocked
 * countries and subdivisions. A composable requests the IP data and the project config in
 * parallel, passes both to a pure check, and exposes the outcome as remembered state. That state
 * resets to loading whenever the publishable key changes.
 */
package io.gartenor.android.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.IpAddressResponse
import io.gartenor.android.api.ProjectConfigResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Comparisons uppercase both sides, so alpha2 "us" matches a blocked "US". A country block returns
 * false before any subdivision is checked.
 */
internal fun isAllowed(
    ipData: IpAddressResponse,
    configData: ProjectConfigResponse,
): Boolean {
    val userCountry = ipData.alpha2.uppercase()

    if (configData.blockedCountryCodes.orEmpty().any { it.uppercase() == userCountry }) {
        return false
    }

    // Prefer the subdivision code, fall back to the state name.
    val rawSubdivision = ipData.subdivisionCode?.takeIf { it.isNotEmpty() }
        ?: ipData.state?.takeIf { it.isNotEmpty() }
    val userSubdivision = rawSubdivision?.uppercase()

    // With neither a subdivision code nor a state, only the country-level block can deny.
    if (userSubdivision != null) {
        val subdivisions = configData.blockedCountrySubdivisions.orEmpty()
        for (entry in subdivisions) {
            if (entry.countryCode.uppercase() == userCountry) {
                if (entry.subdivisionCodes.any { it.uppercase() == userSubdivision }) {
                    return false
                }
            }
        }
    }

    return true
}

@Composable
fun rememberAllowedCountryState(
    publishableKey: String? = null,
    apiClient: APIClient = APIClient.shared,
): AllowedCountryResult {
    var result by remember { mutableStateOf(AllowedCountryResult.loading) }

    LaunchedEffect(publishableKey) {
        result = AllowedCountryResult.loading
        try {
            // coroutineScope makes a failure in either request cancel the other and reach the
            // catch below.
            val (ipData, configData) = coroutineScope {
                val ipDeferred = async { apiClient.getIpAddress() }
                val configDeferred = async { apiClient.getProjectConfig(publishableKey) }
                ipDeferred.await() to configDeferred.await()
            }
            result = AllowedCountryResult(
                isAllowed(ipData, configData),
                ipData.alpha2.lowercase(),
                ipData.country,
                false,
                null,
            )
        } catch (e: Exception) {
            // Any exception leaves the allowance and location fields null and keeps the exception
            // in the result.
            result = AllowedCountryResult(null, null, null, false, e)
        }
    }

    return result
}
