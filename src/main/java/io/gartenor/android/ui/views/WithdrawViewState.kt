/*
 * Models the withdraw screen as three states. These are the form, confirming a transaction, and
 * showing its details together with the resulting execution.
 */
package io.gartenor.android.ui.views

import io.gartenor.android.WithdrawTransactionInfo
import io.gartenor.android.api.AutoSwapResponse

internal sealed interface WithdrawViewState {
    object Form : WithdrawViewState
    data class Confirming(val txInfo: WithdrawTransactionInfo) : WithdrawViewState
    data class Details(val txInfo: WithdrawTransactionInfo, val execution: AutoSwapResponse) : WithdrawViewState
}
