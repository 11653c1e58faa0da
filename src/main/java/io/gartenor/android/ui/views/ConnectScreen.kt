/*
 * Models each screen of an exchange-connection flow as a sealed set, so a `when` over it can cover
 * every case.
 */
package io.gartenor.android.ui.views

internal sealed class ConnectScreen {
    object SelectExchange : ConnectScreen()
    object Disclosure : ConnectScreen()
    object Connecting : ConnectScreen()
    object Connected : ConnectScreen()
    object Holdings : ConnectScreen()
    object EnterAmount : ConnectScreen()
    object TransferConfirm : ConnectScreen()
    object MFA : ConnectScreen()
    object Success : ConnectScreen()
    /**
     * Error is a data class, so two errors with the same message compare equal.
     */
    data class Error(val message: String) : ConnectScreen()
}
