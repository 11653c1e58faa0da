/*
 * Sets the default onramp token state, reusing a preloaded token only when preloaded IP data is
 * also present, and otherwise querying the API with the destination token, chain and the caller's
 * country and subdivision codes.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.DefaultTokenResponse
import io.gartenor.android.api.IpAddressResponse

internal suspend fun loadDefaultToken(
    preloadedDefaultToken: DefaultTokenResponse?,
    preloadedIpData: IpAddressResponse?,
    configuration: DepositConfiguration,
    countryCode: String?,
    subdivisionCode: String?,
    defaultToken: MutableState<DefaultTokenResponse?>,
    isLoadingDefaultToken: MutableState<Boolean>
) {
    // Use pre-loaded data if available
    if (preloadedDefaultToken != null && preloadedIpData != null) {
        defaultToken.value = preloadedDefaultToken
        isLoadingDefaultToken.value = false
        return
    }

    // All three destination fields must be set; if any is null no request is made and the token
    // state keeps its previous value.
    val tokenAddress = configuration.destinationTokenAddress
    val chainId = configuration.destinationChainId
    val chainType = configuration.destinationChainType?.toString()
    if (tokenAddress == null || chainId == null || chainType == null) {
        isLoadingDefaultToken.value = false
        return
    }

    isLoadingDefaultToken.value = true
    try {
        val result = APIClient.shared.getDefaultOnrampToken(
            tokenAddress,
            chainId,
            chainType,
            countryCode,
            subdivisionCode,
            configuration.publishableKey
        )
        defaultToken.value = result
    } catch (_: Exception) {
        // Non-fatal
    }
    // Cleared whether the request succeeded or threw, so the loading indicator cannot stay on
    // after a failure.
    isLoadingDefaultToken.value = false
}
