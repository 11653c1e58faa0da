/*
 * Wraps a decoded JSON body whose data key lists Wallet entries.
 */
package io.gartenor.android.api

import kotlinx.serialization.Serializable

@Serializable
data class DepositAddressResponse(val data: List<Wallet>)
