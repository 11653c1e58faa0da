/*
 * Renders the same "Popular currencies" title as a composable lazy-list item, but in the theme's
 * muted foreground colour. It also adds 8dp of top padding, which the non-muted variant lacks.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.gartenor.android.ui.GartenorResolvedTheme

internal class PopularCurrenciesMutedHeader(
    private val theme: GartenorResolvedTheme,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "Popular currencies",
            modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 8.dp),
            color = theme.mutedForeground,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
