/*
 * Draws a token icon with a small network badge over its bottom-end corner, both loaded by Coil,
 * and builds the network badge's icon URL from a chain.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import io.gartenor.android.api.APIConfiguration
import io.gartenor.android.ui.LocalGartenorTheme

/**
 * A 48 dp circular token icon; the network badge is left out when [networkIconUrl] is null.
 */
@Composable
internal fun TokenIconWithNetworkOverlay(tokenIconUrl: String, networkIconUrl: String?) {
    val theme = LocalGartenorTheme.current
    Box(modifier = Modifier.size(48.dp)) {
        AsyncImage(
            model = tokenIconUrl,
            contentDescription = null,
            modifier = Modifier.size(48.dp).clip(CircleShape),
        )
        if (networkIconUrl != null) {
            AsyncImage(
                model = networkIconUrl,
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(theme.background)
                    .border(1.5.dp, theme.background, CircleShape),
            )
        }
    }
}

/**
 * Network icon of a chain, named by its chain ID (the chain type when the ID is blank); null when
 * both are blank.
 */
internal fun getNetworkIconUrl(chainId: String, chainType: String): String? =
    chainId.ifBlank { chainType }.takeIf { it.isNotBlank() }
        ?.let { APIConfiguration.shared.iconURL("/icons/networks/png/$it.png") }
