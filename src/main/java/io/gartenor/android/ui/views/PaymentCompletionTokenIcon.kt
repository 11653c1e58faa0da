/*
 * Picks the token icon and network badge URLs for the completion screen and passes both to the
 * overlay composable.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import io.gartenor.android.api.APIConfiguration

/**
 * Composable that shows destination token icon and network icon bubble for payment completion view.
 * Uses [TokenIconWithNetworkOverlay] with [getNetworkIconUrl]; falls back to "usdc.png" when [destinationTokenIconUrl] is null.
 */
@Composable
internal fun PaymentCompletionTokenIcon(
    destinationChainId: String,
    destinationChainType: String,
    destinationTokenIconUrl: MutableState<String?>,
) {
    // Reading the state makes this recompose when the loader writes a new URL, and only null
    // triggers the USDC fallback here.
    val tokenIconUrl =
        destinationTokenIconUrl.value
            ?: APIConfiguration.shared.iconURL("/icons/tokens/png/usdc.png")
    val networkIconUrl = getNetworkIconUrl(destinationChainId, destinationChainType)
    TokenIconWithNetworkOverlay(tokenIconUrl, networkIconUrl)
}
