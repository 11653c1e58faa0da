/*
 * Bundles a withdraw failure's message with an optional code and cause, both defaulting to null.
 */
package io.gartenor.android

data class WithdrawErrorData(
    val message: String,
    val code: String? = null,
    val error: Throwable? = null
)
