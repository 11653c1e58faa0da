/*
 * Binds one execution to a click handler as a no-argument function that a list row can call.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.api.AutoSwapResponse

// ── Compose helpers for LazyColumn ──────────────────────────────────────────

internal class ExecutionClickCallback(
    private val onExecutionClick: (AutoSwapResponse) -> Unit,
    private val execution: AutoSwapResponse,
) : () -> Unit {
    /**
     * Passes the bound execution to the handler on every call.
     */
    override fun invoke() {
        onExecutionClick(execution)
    }
}
