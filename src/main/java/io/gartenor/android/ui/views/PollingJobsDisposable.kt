/*
 * When the owning effect is disposed, cancels whichever OAuth and execution polling jobs are
 * currently stored.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class PollingJobsDisposable(
    private val oauthPollingJobDelegate: MutableState<Job?>,
    private val executionPollingJobDelegate: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Both slots may hold null, which the safe calls skip.
        oauthPollingJobDelegate.value?.cancel()
        executionPollingJobDelegate.value?.cancel()
    }
}
