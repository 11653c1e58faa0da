/*
 * Draws an exchange or asset logo in a circle of the given size. Coil loads the URL
 * asynchronously; while it loads, and when the URL is blank, the circle shows the theme's icon
 * background with the name's first letter.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gartenor.android.ui.GartenorResolvedTheme

/**
 * size is in dp; the letter is drawn under the image, so a logo that loads covers it.
 */
@Composable
internal fun ExchangeIcon(url: String, name: String, size: Int, theme: GartenorResolvedTheme) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(theme.cardIconBackgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        Text(name.take(1).uppercase(), fontSize = (size / 2).sp, fontWeight = FontWeight.SemiBold, color = theme.cardIconColor)
        if (url.isNotBlank()) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(url).crossfade(true).build(),
                contentDescription = name,
                modifier = Modifier.size(size.dp).clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
