/*
 * Lists the states a cash deposit flow can be in, including soft expiry and failure.
 */
package io.gartenor.android.ui.views

internal enum class CashAppFlowState {
    AMOUNT_INPUT,
    WAITING_FOR_PAYMENT,
    PAYMENT_RECEIVED,
    DEPOSIT_COMPLETE,
    SOFT_EXPIRED,
    FAILED,
}
