/*
 * Defines execution states whose JSON form is the lowercase @SerialName string, so Kotlin constant
 * names can change without altering the wire format.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Execution status.
 *
 * JSON wire values are lowercase (`delayed`, `failed`, `pending`,
 * `refunded`, `succeeded`, `waiting`).
 */
@Serializable
public enum class ExecutionStatus {
    /**
     * With default Json settings, decoding a string that matches none of these names throws
     * instead of choosing a constant.
     */
    @SerialName("delayed") DELAYED,
    @SerialName("failed") FAILED,
    @SerialName("pending") PENDING,
    @SerialName("refunded") REFUNDED,
    @SerialName("succeeded") SUCCEEDED,
    @SerialName("waiting") WAITING,
}
