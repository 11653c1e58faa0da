/*
 * Renders the fixed "Popular currencies" section title in the theme's list section title colour.
 * Because it implements the composable LazyItemScope lambda type, an instance can be passed
 * directly wherever such item content is expected.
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
) : @Composable LazyItemScope.() -> Unit {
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
