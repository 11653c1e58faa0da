/*
 * Pairs a withdraw success message with an optional AutoSwapResponse, null when none is supplied.
 */
package io.gartenor.android

import io.gartenor.android.api.AutoSwapResponse

data class WithdrawSuccessData(
    val message: String,
    val transaction: AutoSwapResponse? = null
)
