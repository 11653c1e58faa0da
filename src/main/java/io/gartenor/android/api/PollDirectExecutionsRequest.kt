/*
 * Serializable request body whose one field encodes as the JSON key deposit_wallet_id.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PollDirectExecutionsRequest(
    @SerialName("deposit_wallet_id") val depositWalletId: String
)
