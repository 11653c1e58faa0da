package io.gartenor.android

/**
 * Success data from deposit flow
 */
data class DepositSuccessData(
    val transactionHash: String,
    val sourceChainType: String?,
    val sourceChainId: String?,
    val amount: String?
)
