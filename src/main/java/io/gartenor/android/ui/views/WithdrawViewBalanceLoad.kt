/*
 * Forwards a withdraw configuration and seven Compose states to loadBalance, unchanged and in the
 * same order, adding no logic of its own.
 */
package io.gartenor.android.ui.views

import androidx.compose.runtime.MutableState
import io.gartenor.android.WithdrawConfiguration

private suspend fun withdrawViewBalanceLoad(
    configuration: WithdrawConfiguration,
    balanceHuman: MutableState<String?>,
    balanceUsd: MutableState<String?>,
    exchangeRate: MutableState<Double>,
    balanceDecimals: MutableState<Int>,
    balanceSymbol: MutableState<String?>,
    isLoadingBalance: MutableState<Boolean>,
) {
    // Being suspend, this must run in a coroutine and returns only when loadBalance returns.
    loadBalance(
        configuration,
        balanceHuman,
        balanceUsd,
        exchangeRate,
        balanceDecimals,
        balanceSymbol,
        isLoadingBalance
    )
}
