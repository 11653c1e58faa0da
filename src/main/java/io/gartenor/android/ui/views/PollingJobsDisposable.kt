/*
 * When the owning effect is disposed, cancels whichever OAuth and execution polling jobs are
 * currently stored.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class PollingJobsDisposable(
    private val oauthPollingJob: MutableState<Job?>,
    private val executionPollingJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Both slots may hold null, which the safe calls skip.
        oauthPollingJob.value?.cancel()
        executionPollingJob.value?.cancel()
    }
}
