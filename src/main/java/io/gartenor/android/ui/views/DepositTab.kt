/*
 * Names the two deposit tabs, crypto and cash, as a closed set.
 */
package io.gartenor.android.ui.views

internal enum class DepositTab {
    CRYPTO,
    CASH,
}
