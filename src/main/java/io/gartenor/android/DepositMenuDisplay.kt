package io.gartenor.android

/**
 * Deposit menu display mode
 */
enum class DepositMenuDisplay {
    /** Show sections stacked vertically */
    STACKED,
    /** Show sections as tabs */
    TABS
}
