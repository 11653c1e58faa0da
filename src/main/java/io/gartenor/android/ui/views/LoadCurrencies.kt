/*
 * Fills Compose state with the fiat currency list and preferred codes, using the preloaded list
 * when it is non-empty and otherwise fetching both from the API with the publishable key.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.DepositConfiguration
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.FiatCurrency

internal suspend fun loadCurrencies(
    preloadedFiatCurrencies: List<FiatCurrency>,
    preloadedPreferredCurrencies: List<String>,
    configuration: DepositConfiguration,
    fiatCurrencies: MutableState<List<FiatCurrency>>,
    preferredCurrencyCodes: MutableState<List<String>>,
    isLoadingCurrencies: MutableState<Boolean>
) {
    // Use pre-loaded data if available
    if (preloadedFiatCurrencies.isNotEmpty()) {
        fiatCurrencies.value = preloadedFiatCurrencies
        // Preferred codes are copied even when empty, since only the currency list decides whether
        // preloaded data is used.
        preferredCurrencyCodes.value = preloadedPreferredCurrencies
        isLoadingCurrencies.value = false
        return
    }

    isLoadingCurrencies.value = true
    try {
        val result = APIClient.shared.getFiatCurrencies(
            configuration.publishableKey
        )
        fiatCurrencies.value = result.data
        preferredCurrencyCodes.value = result.preferred
    } catch (_: Exception) {
        // Non-fatal
    }
    // Reached after success and after a swallowed failure, so a failed fetch keeps the earlier
    // lists.
    isLoadingCurrencies.value = false
}
