/*
 * Maps the lowercase status strings of a Cash App session to constants; decoding throws on any
 * string not listed here.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CashAppSessionStatus {
  @SerialName("pending") PENDING,
  @SerialName("processing") PROCESSING,
  @SerialName("completed") COMPLETED,
  @SerialName("expired") EXPIRED,
  @SerialName("failed") FAILED,
}
