/*
 * Renders the fixed "Popular currencies" section title in the theme's list section title colour.
 * An instance must be invoked inside item content, as item { PopularCurrenciesHeader(theme)(this) },
 * not passed as the content itself.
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

internal class PopularCurrenciesHeader(
    private val theme: GartenorResolvedTheme,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "Popular currencies",
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            color = theme.listTitleSectionColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
