package io.gartenor.android

/**
 * Error data from deposit flow
 */
data class DepositErrorData(
    val error: Throwable,
    val message: String
)
