/*
 * Holds the withdraw configuration and callbacks that are handed together to the withdraw sheet.
 */
package io.gartenor.android.launchers

import io.gartenor.android.WithdrawCallbacks
import io.gartenor.android.WithdrawConfiguration

data class WithdrawLaunchPayload(
    val configuration: WithdrawConfiguration,
    val callbacks: WithdrawCallbacks
)
