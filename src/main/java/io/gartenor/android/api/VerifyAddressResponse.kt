/*
 * Decodes an address check reply into a validity flag and an optional failure_code, which is null
 * when the key is absent.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerifyAddressResponse(
    val valid: Boolean,
    @SerialName("failure_code") val failureCode: String? = null,
)
