/*
 * Request body that sends an access token and an optional MFA code under snake_case JSON keys.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmTransferRequest (
    @SerialName("access_token")
    val accessToken: String,

    @SerialName("mfa_code")
    val mfaCode: String? = null
)
