/*
 * Draws a 36 dp circular currency icon, using the same size for both states. With no currency it
 * shows a plain gray circle; otherwise Coil loads the currency's icon URL asynchronously and crops
 * it into the circle.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gartenor.android.api.FiatCurrency

/**
 * Shows a currency icon, or a gray circle when no currency is given.
 */
@Composable
fun CurrencyIcon(currencyData: FiatCurrency?) {
    if (currencyData == null) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Color.Gray),
        )
        // Returning early means the image request is never built for a null currency.
        return
    }
    val context = LocalContext.current
    // The request builder needs the current Android context, and crossfade fades the image in once
    // it has loaded.
    val imageRequest = ImageRequest.Builder(context)
        .data(currencyData.getIconUrl())
        .crossfade(true)
        .build()
    AsyncImage(
        model = imageRequest,
        contentDescription = null,
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
