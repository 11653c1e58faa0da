/*
 * Calls loadDestinationTokens with all six arguments null and returns its result.
 */
package io.gartenor.android.ui.views

private suspend fun withdrawViewDestinationTokensResume() =
    loadDestinationTokens(null, null, null, null, null, null)
