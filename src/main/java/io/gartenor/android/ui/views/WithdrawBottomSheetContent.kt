/*
 * Wraps the withdraw view as a composable ColumnScope content block and ignores the scope it
 * receives. Every constructor value is passed through unchanged. The one shared state is the
 * MutableState that the view sets through its confirming callback.
 */
package io.gartenor.android.ui.views

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.gartenor.android.WithdrawCallbacks
import io.gartenor.android.WithdrawConfiguration

/**
 * Content of the withdraw bottom sheet. Shows [WithdrawViewContent] and writes
 * confirming-state changes back into [isConfirming].
 */
internal class WithdrawBottomSheetContent(
    private val configuration: WithdrawConfiguration,
    private val isDark: Boolean,
    private val callbacks: WithdrawCallbacks,
    private val onDismiss: () -> Unit,
    private val isConfirming: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {

    /**
     * The callback is remembered with no keys, so one lambda is kept across recompositions, and it
     * writes each value into isConfirming.
     */
    @Composable
    override fun invoke(scope: ColumnScope) =
        WithdrawViewContent(
            configuration = configuration,
            isDark = isDark,
            callbacks = callbacks,
            onDismiss = onDismiss,
            onConfirmingChange = remember { { value: Boolean -> isConfirming.value = value } },
        )
}
