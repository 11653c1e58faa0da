package io.gartenor.android

/**
 * Callbacks for deposit events
 */
data class DepositCallbacks(
    val onDepositSuccess: ((DepositSuccessData) -> Unit)? = null,
    val onDepositError: ((DepositErrorData) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null
)
