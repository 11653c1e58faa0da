/*
 * Wraps an OkHttp client and an APIConfiguration to call the public deposit-address and
 * direct-execution endpoints. Each suspend method builds a request object, fills any gaps from the
 * configuration or built-in literals, and hands it to post with an endpoint path and an optional
 * publishable key override. The typed response comes back to the caller, except for polling, where
 * it is dropped. The configuration and HTTP client are fixed at construction and shared by every
 * call on an instance.
 */
package io.gartenor.android.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * Both dependencies can be injected. By default it uses the shared configuration and a client from
 * createDefaultClient.
 */
class APIClient(
    private val configuration: APIConfiguration = APIConfiguration.shared,
    private val httpClient: OkHttpClient = createDefaultClient()
) {

    companion object {
        /**
         * Parsed once and reused, so the media type string is not parsed again on every request.
         */
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()

        /**
         * Built with all default arguments on first access only, then reused. Kotlin's lazy
         * synchronizes that first initialization by default.
         */
        private val shared: APIClient by lazy {
            APIClient()
        }
    }

    /**
     * With coerceInputValues off, a null or unknown enum value for a non-null property fails
     * decoding instead of falling back to the property's default.
     */
    private val json = Json {
        ignoreUnknownKeys = false  // Will throw on unknown keys
        coerceInputValues = false
    }

    // =========================================================================
    // SDK API Methods
    // =========================================================================

    /**
     * Creates a direct deposit address for users.
     * Missing destination values fall back to the configuration's default config,
     * then to built-in defaults.
     *
     * @param externalUserId Your site's unique user identifier
     * @param destinationChainType Destination chain type
     * @param destinationChainId Chain ID (defaults to "8453")
     * @param destinationTokenAddress Destination token address
     * @param recipientAddress EOA address for receiving funds
     * @param clientMetadata Optional key-value pairs for merchant-defined properties
     * @param publishableKey Optional key that overrides the configured one
     */
    suspend fun createDepositAddress(
        externalUserId: String,
        destinationChainType: String = "ethereum",
        destinationChainId: String? = null,
        destinationTokenAddress: String? = null,
        recipientAddress: String? = null,
        clientMetadata: Map<String, JsonElement>? = null,
        publishableKey: String? = null
    ): DepositAddressResponse {
        // The order is caller value, then the configured default, then the literal. For example, a
        // null argument with a configured value of "10" gives "10". If both are null, the result
        // is "8453".
        val chainId = destinationChainId
            ?: configuration.defaultConfig.destinationChainId
            ?: "8453"

        // Uses the same three-step fallback. The literal applies only when both the caller and the
        // default config give null.
        val tokenAddress = destinationTokenAddress
            ?: configuration.defaultConfig.destinationTokenAddress
            ?: "0x833589fcd6edb6e08f4c7c32d4f71b54bda02913"

        // Uses the same order again, so a recipient set in the default config wins over the
        // literal whenever the caller passes null.
        val recipient = recipientAddress
            ?: configuration.defaultConfig.recipientAddress
            ?: "0x309a4154a2CD4153Da886E780890C9cb5161553C"

        // clientMetadata is passed through as given, including null. Only the destination fields
        // get fallbacks.
        val body = CreateDepositAddressRequest(
            externalUserId = externalUserId,
            destinationChainType = destinationChainType,
            destinationChainId = chainId,
            destinationTokenAddress = tokenAddress,
            recipientAddress = recipient,
            clientMetadata = clientMetadata
        )

        // A null publishableKey is forwarded as-is for post to resolve against the configured key.
        return post("/v1/public/deposit_addresses", body, publishableKey)
    }

    /**
     * @deprecated Use createDepositAddress instead
     */
    @Deprecated("Use createDepositAddress instead", ReplaceWith("createDepositAddress(externalUserId = userId)"))
    suspend fun createEOA(
        userId: String,
        destinationChainType: String = "ethereum",
        destinationChainId: String? = null,
        destinationTokenAddress: String? = null,
        recipientAddress: String? = null,
        clientMetadata: Map<String, JsonElement>? = null,
        publishableKey: String? = null
    ): DepositAddressResponse {
        // Forwards every argument unchanged, so the same fallbacks and endpoint apply.
        return createDepositAddress(
            externalUserId = userId,
            destinationChainType = destinationChainType,
            destinationChainId = destinationChainId,
            destinationTokenAddress = destinationTokenAddress,
            recipientAddress = recipientAddress,
            clientMetadata = clientMetadata,
            publishableKey = publishableKey
        )
    }

    /**
     * Query user's executions
     * @param externalUserId Your site's unique user identifier
     * @param actionType Optional filter by execution type
     * @param publishableKey Optional key that overrides the configured one
     */
    suspend fun queryExecutions(
        externalUserId: String,
        actionType: String? = null,
        publishableKey: String? = null
    ): QueryExecutionsResponse {
        // Picks between two request types, so that when no filter is given the body is built from
        // externalUserId alone.
        return if (actionType != null) {
            post("/v1/public/direct_executions/query", QueryExecutionsWithActionRequest(
                externalUserId = externalUserId,
                actionType = actionType
            ), publishableKey)
        } else {
            post("/v1/public/direct_executions/query", QueryExecutionsRequest(
                externalUserId = externalUserId
            ), publishableKey)
        }
    }

    /**
     * Trigger poll on an existing deposit wallet.
     *
     * @param depositWalletId The deposit wallet ID to poll
     * @param publishableKey Optional key that overrides the configured one
     */
    suspend fun pollDirectExecutions(
        depositWalletId: String,
        publishableKey: String? = null
    ) {
        // The type arguments are given explicitly because the result is discarded and nothing else
        // fixes the response type.
        post<PollDirectExecutionsRequest, PollDirectExecutionsResponse>(
            "/v1/public/direct_executions/poll",
            PollDirectExecutionsRequest(
                depositWalletId = depositWalletId
            ),
            publishableKey
        )
    }

}
