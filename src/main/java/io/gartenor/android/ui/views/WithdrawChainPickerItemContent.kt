/*
 * Draws one chain row of a lazy list, looked up by index in items. Clicking the row passes that
 * chain to onSelect, and the icon loads asynchronously from the chain's icon URL. A check mark
 * appears only for the selected chain, and a thin divider follows every row.
 */
package io.gartenor.android.ui.views

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import io.gartenor.android.api.SupportedChain
import io.gartenor.android.ui.GartenorResolvedTheme

/** One row of the chain picker list: icon, name, a check mark for the selected chain and a divider. */
class WithdrawChainPickerItemContent(
    private val items: List<SupportedChain>,
    private val onSelect: (SupportedChain) -> Unit,
    private val theme: GartenorResolvedTheme,
    private val selectedChain: SupportedChain?,
) : @Composable (LazyItemScope, Int) -> Unit {

    /**
     * The LazyItemScope receiver is unused, and the index alone picks the chain.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val chain: SupportedChain = items[index]
        val context: Context = LocalContext.current
        // remember is keyed on onSelect and chain, so the click lambda is rebuilt only when either
        // one changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onSelect, chain) { { onSelect(chain) } },
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A new request, built with the composition's Context, is made on each recomposition.
            // Crop with the circle clip fills the round 40 dp frame.
            AsyncImage(
                model =
                    ImageRequest.Builder(context)
                        .data(chain.getIconUrl())
                        .crossfade(true)
                        .build(),
                contentDescription = chain.chainName,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            // Weight 1f gives the name all the leftover width, which pushes the check mark to the
            // end.
            Text(
                text = chain.chainName,
                modifier = Modifier.weight(1f),
                color = theme.cardTitleColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            // Rows match by chainId, so another instance with the same id still shows the check,
            // and a null selection shows none.
            if (selectedChain?.chainId == chain.chainId) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = theme.primary,
                )
            }
        }
        // The divider sits outside the Row, so it is not clickable, and its 16 dp inset lines up
        // with the row padding.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            thickness = 0.5.dp,
            color = theme.cardBorderColor,
        )
    }
}
