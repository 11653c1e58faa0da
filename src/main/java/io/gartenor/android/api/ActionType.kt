/*
 * Two actions, each mapped by an exhaustive when to the lowercase string the API expects.
 */
package io.gartenor.android.api

/**
 * Action type, sent to the API as a lowercase string
 */
enum class ActionType {
    DEPOSIT,
    WITHDRAW;

    fun toApiString(): String {
        return when (this) {
            DEPOSIT -> "deposit"
            WITHDRAW -> "withdraw"
        }
    }
}
