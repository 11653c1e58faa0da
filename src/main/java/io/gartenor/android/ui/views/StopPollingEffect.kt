/*
 * Calls stopPolling with the polling and nudge job states when a DisposableEffect is disposed.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

internal class StopPollingEffect(
    private val pollingJob: MutableState<Job?>,
    private val nudgeJob: MutableState<Job?>,
) : DisposableEffectResult {
    /**
     * The MutableState holders are passed rather than their values, so stopPolling reads them at
     * disposal time.
     */
    override fun dispose() = stopPolling(pollingJob, nudgeJob)
}
