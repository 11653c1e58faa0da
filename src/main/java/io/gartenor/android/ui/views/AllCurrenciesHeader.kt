/*
 * Renders the fixed "All currencies" section title as a composable lazy-list item in the theme's
 * list section title colour. Its 16dp top padding is larger than the 0dp or 8dp used by the
 * popular headers, which puts more space before it.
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

internal class AllCurrenciesHeader(
    private val theme: GartenorResolvedTheme,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            text = "All currencies",
            modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 8.dp),
            color = theme.listTitleSectionColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
