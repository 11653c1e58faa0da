/*
 * Holds the body of a transfer request, mapping each property to the snake_case key given in its
 * SerialName annotation.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amount is carried as a string, not a number; feeIncluded is true unless the caller passes false.
 */
@Serializable
data class CreateTransferRequest(
    @SerialName("integration_provider") val integrationProvider: String,
    @SerialName("access_token") val accessToken: String,
    val currency: String,
    val amount: String,
    val network: String,
    @SerialName("destination_address") val destinationAddress: String,
    @SerialName("fee_included") val feeIncluded: Boolean = true,
)
