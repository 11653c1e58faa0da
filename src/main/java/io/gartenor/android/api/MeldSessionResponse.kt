/*
 * Models the JSON reply for a widget session, decoded with kotlinx.serialization.
 */
package io.gartenor.android.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the two external IDs may be missing or null; every other key must be present.
 */
@Serializable
data class MeldSessionResponse(
    val id: String,
    @SerialName("external_session_id")
    val externalSessionId: String? = null,
    @SerialName("external_customer_id")
    val externalCustomerId: String? = null,
    @SerialName("customer_id")
    val customerId: String,
    @SerialName("widget_url")
    val widgetUrl: String,
    @SerialName("service_provider_widget_url")
    val serviceProviderWidgetUrl: String,
    val token: String
)
