package io.gartenor.android

/**
 * Callbacks for withdraw flow
 */
data class WithdrawCallbacks(
    val onSuccess: ((WithdrawSuccessData) -> Unit)? = null,
    val onError: ((WithdrawErrorData) -> Unit)? = null,
    val onClose: (() -> Unit)? = null
)
