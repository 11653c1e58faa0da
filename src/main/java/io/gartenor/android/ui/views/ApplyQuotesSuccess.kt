/*
 * Stores freshly fetched quotes and settles which provider is selected: the best quote (largest
 * destination amount) unless the user picked a provider that is still quoted, in which case that
 * provider's new quote replaces the old one. In the quotes context the refresh countdown restarts.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import io.gartenor.android.api.OnrampQuote

/** Seconds between automatic quote refreshes. */
internal const val QUOTE_REFRESH_SECONDS = 30

/**
 * Applies [quotesList] to this quotes state and to the selection states.
 */
@Suppress("LongParameterList")
internal fun MutableState<List<OnrampQuote>>.applyQuotesSuccess(
    hasManualSelectionState: MutableState<Boolean>,
    selectedProviderState: MutableState<OnrampQuote?>,
    isAutoSelectedState: MutableState<Boolean>,
    countdownState: MutableIntState,
    quotesList: List<OnrampQuote>,
    isQuotesContext: Boolean,
) {
    value = quotesList
    // A manual pick survives only while its provider is still quoted.
    val manualPick = selectedProviderState.value?.serviceProvider
        ?.takeIf { hasManualSelectionState.value }
        ?.let { provider -> quotesList.firstOrNull { it.serviceProvider == provider } }
    if (manualPick != null) {
        selectedProviderState.value = manualPick
        isAutoSelectedState.value = false
    } else {
        hasManualSelectionState.value = false
        selectedProviderState.value = quotesList.maxByOrNull { it.destinationAmount }
        isAutoSelectedState.value = true
    }
    if (isQuotesContext) countdownState.intValue = QUOTE_REFRESH_SECONDS
}
