/*
 * Pairs a deposit configuration with its callbacks so both are passed as one value.
 */
package io.gartenor.android.launchers

import io.gartenor.android.DepositCallbacks
import io.gartenor.android.DepositConfiguration

data class DepositLaunchPayload(
    val configuration: DepositConfiguration,
    val callbacks: DepositCallbacks
)
