/*
 * Resolves the destination token's icon URL into a Compose state holder. Metadata is fetched only
 * when address, chain type and chain ID are all non-blank; otherwise the state keeps its earlier
 * value.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.api.APIClient
import io.gartenor.android.api.APIConfiguration

/**
 * Loads destination token icon for payment completion view.
 * Falls back to the USDC icon when no icon URL could be resolved.
 */
internal suspend fun loadDestinationTokenIcon(
    destinationTokenAddress: String?,
    destinationChainType: String?,
    destinationChainId: String?,
    publishableKey: String,
    destinationTokenIconUrl: MutableState<String?>,
) {
    if (!destinationTokenAddress.isNullOrBlank() &&
        !destinationChainType.isNullOrBlank() &&
        !destinationChainId.isNullOrBlank()
    ) {
        val metadata =
            APIClient.shared.getTokenMetadata(
                destinationChainType,
                destinationChainId,
                destinationTokenAddress,
                publishableKey,
            )
        destinationTokenIconUrl.value = metadata?.getIconUrl()
    }
    // Runs after the lookup, so a null metadata result, a null icon URL and a skipped lookup over
    // an empty state all end with the USDC icon.
    if (destinationTokenIconUrl.value.isNullOrBlank()) {
        destinationTokenIconUrl.value = APIConfiguration.shared.iconURL("/icons/tokens/png/usdc.png")
    }
}
