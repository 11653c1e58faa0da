/*
 * Renders one row of a lazy list of executions. It takes the execution at the given index and
 * wraps it with the click handler in a remembered callback. It then draws the row with
 * DepositExecutionItemView.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.gartenor.android.api.AutoSwapResponse

class ExecutionItemContent(
    private val items: List<AutoSwapResponse>,
    private val onExecutionClick: (AutoSwapResponse) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must equal items.size.
        val execution = items[index]
        // Keep the same click callback across recompositions while its inputs are unchanged
        val onClick = remember(onExecutionClick, execution) {
            ExecutionClickCallback(onExecutionClick, execution)
        }
        DepositExecutionItemView(
            execution = execution,
            onClick = onClick,
        )
    }
}
