/*
 * Passes launch payloads to the launched activity within the same process, keyed by token.
 * Consuming a token removes its payload, so each payload is returned at most once.
 */
package io.gartenor.android.launchers

/** In-process handoff of launch payloads, keyed by launch token. */
public object GartenorLaunchRegistry {
    /**
     * A single lock guards both maps, so no two calls run at the same time.
     */
    private val lock = Any()
    private val deposits = mutableMapOf<String, DepositLaunchPayload>()

    /**
     * Putting a token that is already present replaces its earlier payload.
     */
    public fun putDeposit(token: String, payload: DepositLaunchPayload): Unit = synchronized(lock) {
        deposits[token] = payload
    }

    public fun consumeDeposit(token: String): DepositLaunchPayload? = synchronized(lock) {
        deposits.remove(token)
    }

    private val withdraws = mutableMapOf<String, WithdrawLaunchPayload>()

    public fun putWithdraw(token: String, payload: WithdrawLaunchPayload): Unit = synchronized(lock) {
        withdraws[token] = payload
    }

    public fun consumeWithdraw(token: String): WithdrawLaunchPayload? = synchronized(lock) {
        withdraws.remove(token)
    }
}
