/*
 * Holds one withdrawal's sender, recipient, intent address, amount, and source and destination
 * chain and token details as immutable values.
 */
package io.gartenor.android

/**
 * Only submittedAt has a default of null, so callers may omit it; sourceTokenIconUrl is nullable
 * but must still be passed.
 */
data class WithdrawTransactionInfo(
    val senderAddress: String,
    val sourceChainType: String,
    val sourceChainId: String,
    val sourceTokenAddress: String,
    val sourceTokenSymbol: String,
    val sourceTokenIconUrl: String?,
    val destinationChainType: String,
    val destinationChainId: String,
    val destinationTokenAddress: String,
    val destinationTokenSymbol: String,
    val amount: String,
    val amountBaseUnit: String,
    val withdrawIntentAddress: String,
    val recipientAddress: String,
    val submittedAt: Long? = null
)
