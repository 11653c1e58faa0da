/*
 * Wraps an OkHttp client and an APIConfiguration to call the public deposit-address and
 * direct-execution endpoints. Each suspend method builds a request object, fills any gaps from the
 * configuration or built-in literals, and hands it to post with an endpoint path and an optional
 * publishable key override. The typed response comes back to the caller, except for polling, where
 * it is dropped. The configuration and HTTP client are fixed at construction and shared by every
 * call on an instance.
 */
package io.gartenor.android.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Both dependencies can be injected. By default it uses the shared configuration and a client from
 * createDefaultClient.
 */
class APIClient(
    internal val configuration: APIConfiguration = APIConfiguration.shared,
    internal val httpClient: OkHttpClient = createDefaultClient()
) {

    companion object {
        /**
         * Parsed once and reused, so the media type string is not parsed again on every request.
         */
        internal val JSON_MEDIA_TYPE = "application/json".toMediaType()

        /**
         * Built with all default arguments on first access only, then reused. Kotlin's lazy
         * synchronizes that first initialization by default.
         */
        val shared: APIClient by lazy { APIClient() }

        /**
         * Connect, read and write each time out after 30 seconds.
         */
        private fun createDefaultClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // Request/response logging is only attached in debug mode
            if (APIConfiguration.isDebugMode()) {
                val loggingInterceptor = HttpLoggingInterceptor().apply {
                    // BODY level logs the request and response headers and full bodies.
                    level = HttpLoggingInterceptor.Level.BODY
                }
                builder.addInterceptor(loggingInterceptor)
            }

            return builder.build()
        }
    }

    /**
     * Unknown response fields are skipped and loosely formatted JSON is accepted, so extra server
     * fields don't fail decoding; nulls aren't written on encode and missing nullable fields
     * decode as null, while default-valued properties are still encoded into request bodies.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        encodeDefaults = true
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

    /*
     * Fetches deposit-token and onramp data from three public endpoints: one GET for supported deposit
     * tokens and two POSTs, one for onramp quotes and one for onramp sessions. Each method passes its
     * endpoint path, its inputs and an optional publishable key to shared get or post helpers and
     * returns their result as the declared response type.
     */

    /**
     * A blank value counts as missing. If destinationChainId is "  ", no query parameters are sent
     * and the token list is unfiltered.
     */
    suspend fun getSupportedDepositTokens(
        destinationChainType: String? = null,
        destinationChainId: String? = null,
        destinationTokenAddress: String? = null,
        publishableKey: String? = null,
    ): SupportedDepositTokensResponse {
        // The destination filter is only sent when all three values are present.
        val queryParams = if (
            destinationChainType.isNullOrBlank() ||
            destinationChainId.isNullOrBlank() ||
            destinationTokenAddress.isNullOrBlank()
        ) emptyMap() else mapOf(
            "destination_chain_type" to destinationChainType,
            "destination_chain_id" to destinationChainId,
            "destination_token_address" to destinationTokenAddress,
        )
        return get(
            endpoint = "/v1/public/tokens/supported_deposit_tokens",
            queryParameters = queryParams,
            publishableKey = publishableKey,
        )
    }

    /**
     * The request object is passed unchanged as the POST payload.
     */
    suspend fun getOnrampQuotes(request: OnrampQuotesRequest, publishableKey: String? = null): OnrampQuotesResponse {
        return post("/v1/public/onramps/quotes", request, publishableKey)
    }

    suspend fun createOnrampSession(
        request: OnrampSessionRequest,
        publishableKey: String? = null,
    ): OnrampSessionResponse {
        return post("/v1/public/onramps/sessions", request, publishableKey)
    }

    // Public endpoint calls for default onramp tokens, Meld quotes and sessions, and fiat currencies.
    // Each call builds its request parameters and hands them to the shared get or post helpers.

    // MARK: - Public API Methods

    /**
     * Get the default onramp token for the specified address, chain ID, and chain type,
     * optionally narrowed by country and subdivision code.
     * Sends the publishable key (or the configured one) in the x-publishable-key header.
     */
    suspend fun getDefaultOnrampToken(
        tokenAddress: String,
        chainId: String,
        chainType: String,
        countryCode: String? = null,
        subdivisionCode: String? = null,
        publishableKey: String? = null
    ): DefaultTokenResponse {
        // The three required parameters are always present; optional ones are added only when
        // non-null, so tokenAddress "0xabc", chainId "1", chainType "evm" and countryCode "US"
        // yield four entries and no subdivision_code.
        val queryParams = mutableMapOf(
            "token_address" to tokenAddress,
            "chain_id" to chainId,
            "chain_type" to chainType
        )
        countryCode?.let { queryParams["country_code"] = it }
        subdivisionCode?.let { queryParams["subdivision_code"] = it }

        return get("/v1/public/onramps/default_token", queryParams, publishableKey)
    }

    /**
     * Get Meld onramp quotes.
     * Sends the publishable key (or the configured one) in the x-publishable-key header.
     */
    suspend fun getMeldQuotes(
        request: MeldQuotesRequest,
        publishableKey: String? = null
    ): MeldQuotesResponse {
        return post("/v1/public/onramps/meld/quotes", request, publishableKey)
    }

    /**
     * Create a Meld session.
     * Sends the publishable key (or the configured one) in the x-publishable-key header.
     */
    suspend fun createMeldSession(
        request: MeldSessionRequest,
        publishableKey: String? = null
    ): MeldSessionResponse {
        return post("/v1/public/onramps/meld/sessions", request, publishableKey)
    }

    /**
     * Get the list of supported fiat currencies.
     * Sends the publishable key (or the configured one) in the x-publishable-key header.
     */
    suspend fun getFiatCurrencies(publishableKey: String?): FiatCurrenciesResponse {
        // No query parameters are sent, and publishableKey has no default here, so callers must
        // pass null explicitly to rely on the configured key.
        return get("/v1/public/onramps/fiat_currencies", emptyMap(), publishableKey)
    }

    /*
     * Wraps four public backend endpoints as suspend functions. Each one builds an OkHttp request from
     * configuration.baseURL plus a fixed path, runs it blocking on Dispatchers.IO, and decodes the
     * JSON reply into a typed response. Every call follows the same order: build the request, execute
     * it, read the whole body, reject unsuccessful statuses, then decode. Failures surface only as
     * APIError: NetworkError for I/O problems, RequestFailed for bad statuses, DecodingFailed for
     * unparseable bodies, and EncodingFailed for the one POST body. Calls that need a publishable key
     * take an optional override that falls back to the configured key.
     */

    /**
     * Get supported token chains
     * @return TokenChainsResponse
     */
    suspend fun getTokenChains(): TokenChainsResponse {
        // getPublic sends no x-publishable-key header.
        return getPublic("/v1/public/tokens/chains")
    }

    /**
     * Get project configuration
     * @param publishableKey API key (optional, uses configuration key if not provided)
     * @return ProjectConfigResponse
     */
    suspend fun getProjectConfig(publishableKey: String? = null): ProjectConfigResponse {
        // An explicit argument always wins. getProjectConfig() sends the configured key, while
        // getProjectConfig(k) sends k.
        return get("/v1/public/projects/config", publishableKey = publishableKey)
    }

    /**
     * Get IP address
     * @return IpAddressResponse
     */
    suspend fun getIpAddress(): IpAddressResponse {
        return getPublic("/v1/public/ip_address")
    }

    /**
     * Get address balances
     * @param address Wallet address
     * @param chainType Chain type
     * @param publishableKey API key (optional, uses configuration key if not provided)
     * @return AddressBalancesResponse
     */
    suspend fun getAddressBalances(
        address: String,
        chainType: String,
        publishableKey: String? = null
    ): AddressBalancesResponse {
        val request = AddressBalancesRequest(address, chainType)
        // Unknown fields in the balances reply are ignored through the Json instance, but
        // fields the response class requires must be present.
        return post("/v1/public/addresses/balances", request, publishableKey)
    }

    /*
     * Wraps the service's public endpoints as suspend calls: each method packs its arguments into a
     * request body or query map and passes it, with an optional publishable key, to the shared post or
     * get helpers, whose result type is inferred from the method's return type. The JSON codec and
     * HTTP client are built once per instance and reused by every call.
     */

    /**
     * Sends all four identifiers in a POST body; unlike getTokenMetadata, any failure propagates
     * to the caller.
     */
    suspend fun getAddressBalance(
        address: String,
        chainType: String,
        chainId: String,
        tokenAddress: String,
        publishableKey: String? = null
    ): AddressBalanceResponse = post(
        endpoint = "/v1/public/addresses/balance",
        body = AddressBalanceRequest(address, chainType, chainId, tokenAddress),
        publishableKey = publishableKey
    )

    /**
     * Fetch source token metadata.
     * Best-effort — returns null on any error.
     */
    suspend fun getTokenMetadata(
        chainType: String,
        chainId: String,
        tokenAddress: String,
        publishableKey: String? = null
    ): SourceTokenMetadata? = try {
        get(
            endpoint = "/v1/public/tokens/token",
            queryParameters = mapOf(
                "chainType" to chainType,
                "chainId" to chainId,
                "tokenAddress" to tokenAddress
            ),
            publishableKey = publishableKey
        )
    } catch (e: Exception) {
        // Any Exception, such as a network or decoding failure, becomes null, so callers must
        // treat metadata as optional.
        null
    }

    /**
     * Create a withdraw address.
     */
    suspend fun createWithdrawAddress(
        externalUserId: String,
        destinationChainType: String,
        destinationChainId: String,
        destinationTokenAddress: String,
        recipientAddress: String,
        publishableKey: String? = null
    ): DepositAddressResponse = post(
        endpoint = "/v1/public/deposit_addresses",
        body = CreateWithdrawAddressRequest(
            externalUserId = externalUserId,
            destinationChainType = destinationChainType,
            destinationChainId = destinationChainId,
            destinationTokenAddress = destinationTokenAddress,
            recipientAddress = recipientAddress
        ),
        publishableKey = publishableKey
    )

    /*
     * Fetches supported destination tokens, verifies recipient addresses and creates or limits CashApp
     * on-ramp sessions. Each public call turns its arguments into an endpoint path plus either query
     * parameters or a serializable body, then hands them to get or post. Kotlin infers each helper's
     * response type from the calling method's declared return type. An optional publishableKey passes
     * through unchanged on every call. The client keeps no per-call state between requests.
     */
    // Public API calls for supported destination tokens, recipient address verification, and CashApp
    // sessions and limits. Each call builds its endpoint and arguments, then hands them to the class's
    // shared request helpers:
    //   private suspend fun <T> get(endpoint: String, queryParameters: Map<String, String>, publishableKey: String?): T
    //   private suspend fun <Body, Response> post(endpoint: String, body: Body, publishableKey: String?): Response
    //   private suspend fun <T> execute(request: Request): T

    /**
     * Get supported destination tokens
     *
     * @param publishableKey Optional publishable key to use instead of the configured one
     * @return A SupportedDestinationTokensResponse containing the supported tokens
     */
    suspend fun getSupportedDestinationTokens(
        publishableKey: String? = null
    ): SupportedDestinationTokensResponse {
        // Only the key override is passed, and the response type
        // SupportedDestinationTokensResponse is inferred from the return type.
        return get(endpoint = ENDPOINT_TOKENS, publishableKey = publishableKey)
    }

    /**
     * Verify a recipient address
     *
     * @param chainType Chain type
     * @param chainId Chain ID
     * @param tokenAddress Token contract address
     * @param recipientAddress Recipient wallet address to verify
     * @param publishableKey Optional publishable key to use instead of the configured one
     * @return A VerifyAddressResponse containing the recipient address verification status
     */
    suspend fun verifyRecipientAddress(
        chainType: String,
        chainId: String,
        tokenAddress: String,
        recipientAddress: String,
        publishableKey: String? = null
    ): VerifyAddressResponse {
        // The four identifiers travel together in the POST body rather than as query parameters.
        val requestBody = VerifyAddressRequest(
            chainType = chainType,
            chainId = chainId,
            tokenAddress = tokenAddress,
            recipientAddress = recipientAddress
        )
        // Here post resolves to Body = VerifyAddressRequest and Response = VerifyAddressResponse.
        return post(
            endpoint = ENDPOINT_ADDRESS_VERIFY,
            body = requestBody,
            publishableKey = publishableKey
        )
    }

    /**
     * Create a CashApp on-ramp session
     *
     * @param request The CashApp session request
     * @param publishableKey Optional publishable key to use instead of the configured one
     * @return A CashAppSessionResponse containing the session details
     */
    suspend fun createCashAppSession(
        request: CashAppSessionRequest,
        publishableKey: String? = null
    ): CashAppSessionResponse {
        // The caller's request object becomes the body as-is, with no fields added or checked
        // here.
        return post(
            endpoint = ENDPOINT_CASHAPP_SESSION,
            body = request,
            publishableKey = publishableKey
        )
    }

    /**
     * Get CashApp limits
     *
     * @param currency The currency code (default: "usd")
     * @param publishableKey Optional publishable key to use instead of the configured one
     * @return The CashAppLimits for the currency
     */
    suspend fun getCashAppLimits(
        currency: String = "usd",
        publishableKey: String? = null
    ): CashAppLimits {
        // A call with defaults sends a single currency=usd parameter, and a null key leaves the
        // override unset.
        val queryParams = mapOf("currency" to currency)
        // Unlike the token lookup, this read passes explicit query parameters to get.
        return get(
            endpoint = ENDPOINT_CASHAPP_LIMITS,
            queryParameters = queryParams,
            publishableKey = publishableKey
        )
    }

    /*
     * Wraps calls to the public API. Each suspend method builds a fixed path, and for POSTs a request
     * body object, then passes both, with the optional publishable key, to the class's get or post
     * helper and returns its typed response. The configuration, HTTP client and JSON instance are
     * fixed at construction, and the methods keep no state between calls, so they can run in any order
     * from any coroutine.
     */

    /**
     * Get CashApp session status from API.
     */
    suspend fun getCashAppSessionStatus(externalId: String, publishableKey: String? = null): CashAppSessionStatusResponse {
        // externalId goes into the path unencoded, so "abc" yields
        // /v1/public/onramps/cashapp/sessions/abc/status.
        return get("/v1/public/onramps/cashapp/sessions/$externalId/status", publishableKey = publishableKey)
    }

    /**
     * Check Hypercore activation state for a source and recipient address pair.
     */
    suspend fun checkHypercoreActivation(
        sourceAddress: String,
        recipientAddress: String,
        publishableKey: String? = null
    ): HypercoreActivationResponse {
        // Both addresses travel in the request body rather than the path, so neither is placed in
        // the URL.
        return post(
            "/v1/public/addresses/hypercore/activation",
            body = HypercoreActivationRequest(
                sourceAddress = sourceAddress,
                recipientAddress = recipientAddress
            ),
            publishableKey = publishableKey
        )
    }

    /**
     * Fetch existing deposit addresses.
     */
    suspend fun getExistingDepositAddresses(
        externalUserId: String,
        destinationChainType: String,
        destinationChainId: String,
        destinationTokenAddress: String,
        recipientAddress: String,
        actionType: ActionType? = null,
        publishableKey: String? = null
    ): DepositAddressResponse {
        // actionType is converted with toApiString only when present, so a null actionType leaves
        // that body field null; the other fields pass through unchanged.
        return post(
            "/v1/public/deposit_addresses/existing",
            body = ExistingDepositAddressesRequest(
                externalUserId = externalUserId,
                destinationChainType = destinationChainType,
                destinationChainId = destinationChainId,
                destinationTokenAddress = destinationTokenAddress,
                recipientAddress = recipientAddress,
                actionType = actionType?.toApiString()
            ),
            publishableKey = publishableKey
        )
    }

    /*
     * Exposes the public OAuth and exchange-holdings endpoints as suspend functions. Each method
     * builds an optional request object and hands an endpoint path, that body and an optional
     * publishable key to the class's get or post helpers. The HTTP client, configuration and Json
     * settings are injected once and shared by every call.
     */

    /**
     * Fetch exchange information for OAuth flow
     */
    suspend fun getExchanges(publishableKey: String? = null): ExchangesResponse {
        return get(
            endpoint = "/v1/public/integrations/oauth/exchanges",
            publishableKey = publishableKey
        )
    }

    /**
     * Fetch exchange holdings for the given access token and provider
     */
    suspend fun getExchangeHoldings(
        accessToken: String,
        provider: String = "coinbase",
        publishableKey: String? = null
    ): ExchangeHoldingsResponse {
        // Arguments are positional and both are Strings, so the order must match the constructor's
        // parameters.
        val requestBody = ExchangeHoldingsRequest(
            provider,
            accessToken
        )

        return post(
            endpoint = "/v1/public/integrations/holdings",
            body = requestBody,
            publishableKey = publishableKey
        )
    }

    /**
     * Start the OAuth process for the given provider
     */
    suspend fun startOAuth(provider: String, publishableKey: String? = null): OAuthStartResponse {
        val requestBody = OAuthStartRequest(provider)

        // The provider goes both in the body and in the path, so "coinbase" gives
        // /v1/public/integrations/oauth/coinbase/start.
        return post(
            endpoint = "/v1/public/integrations/oauth/$provider/start",
            body = requestBody,
            publishableKey = publishableKey
        )
    }

    /**
     * Authenticate the OAuth flow with the returned state
     */
    suspend fun authenticateOAuth(
        state: String,
        publishableKey: String? = null
    ): OAuthAuthenticateResponse {
        val requestBody = OAuthAuthenticateRequest(state)

        return post(
            endpoint = "/v1/public/integrations/oauth/authenticate",
            body = requestBody,
            publishableKey = publishableKey
        )
    }

    /*
     * Wraps three JSON POST endpoints behind suspend functions that return decoded response types.
     * Each public method builds a request object and passes it to post, which serializes it, adds the
     * publishable key header and switches to Dispatchers.IO. execute then runs the blocking OkHttp
     * call and decodes the reply, so every failure surfaces as an APIError subtype.
     */

    suspend fun refreshIntegrationToken(
        accessToken: String,
        publishableKey: String? = null
    ): TokenRefreshResponse = post(
        endpoint = "/v1/public/integrations/token/refresh",
        body = TokenRefreshRequest(accessToken = accessToken),
        publishableKey = publishableKey
    )

    /**
     * integrationProvider defaults to "coinbase", and countryCode and subdivisionCode are sent as
     * null when omitted.
     */
    suspend fun getTransferDefaultToken(
        sourceCurrency: String,
        integrationProvider: String = "coinbase",
        destinationTokenAddress: String,
        destinationChainId: String,
        destinationChainType: String,
        countryCode: String? = null,
        subdivisionCode: String? = null,
        publishableKey: String? = null
    ): TransferDefaultTokenResponse = post(
        endpoint = "/v1/public/integrations/transfers/default_token",
        body = TransferDefaultTokenRequest(
            integrationProvider = integrationProvider,
            sourceCurrency = sourceCurrency,
            destinationTokenAddress = destinationTokenAddress,
            destinationChainId = destinationChainId,
            destinationChainType = destinationChainType,
            countryCode = countryCode,
            subdivisionCode = subdivisionCode
        ),
        publishableKey = publishableKey
    )
    
    suspend fun createTransfer(
        request: CreateTransferRequest,
        publishableKey: String? = null
    ): CreateTransferResponse = post(
        endpoint = "/v1/public/integrations/transfers",
        body = request,
        publishableKey = publishableKey
    )

    /*
     * Sends JSON requests to a remote API over OkHttp and turns the replies into typed objects with
     * kotlinx.serialization. confirmTransfer builds a request body and passes it to post, which
     * encodes the body, adds a publishable-key header, sends it and decodes the reply. get and
     * getPublic send GET requests. get hands its request to execute, while getPublic repeats the same
     * send-and-decode steps inline without the key header. Every path maps failures the same way: an
     * IOException becomes NetworkError, a non-2xx status becomes RequestFailed, and serialization
     * errors become EncodingFailed or DecodingFailed.
     */

    // ========================================================================
    // Transfer API
    // ========================================================================

    /**
     * Confirm a transfer.
     *
     * @param transferId The ID of the transfer to confirm.
     * @param accessToken The user's access token.
     * @param mfaCode Optional MFA verification code.
     * @param publishableKey Optional publishable key override.
     * @return The decoded ConfirmTransferResponse.
     */
    suspend fun confirmTransfer(
        transferId: String,
        accessToken: String,
        mfaCode: String? = null,
        publishableKey: String? = null
    ): ConfirmTransferResponse {
        val body = ConfirmTransferRequest(accessToken, mfaCode)
        // The type arguments are given because post uses both as reified types. A transferId of
        // "abc" is inserted unescaped, giving "/v1/public/integrations/transfers/abc/confirm".
        return post<ConfirmTransferRequest, ConfirmTransferResponse>(
            endpoint = "/v1/public/integrations/transfers/$transferId/confirm",
            body = body,
            publishableKey = publishableKey
        )
    }

    // ========================================================================
    // Helpers
    // ========================================================================

    /**
     * Find a wallet by chain type from a list.
     */
    fun getWallet(wallets: List<Wallet>, chainType: ChainType): Wallet? {
        // Returns the first wallet whose chainType matches. It returns null when nothing matches
        // or the list is empty.
        return wallets.find { it.chainType == chainType }
    }

    // ========================================================================
    // Private helpers
    // ========================================================================

    private suspend inline fun <reified T> get(
        endpoint: String,
        queryParameters: Map<String, String> = emptyMap(),
        publishableKey: String? = null
    ): T = withContext(Dispatchers.IO) {
        // toHttpUrl throws IllegalArgumentException if baseURL plus endpoint is not a valid http
        // or https URL. addQueryParameter percent-encodes each key and value.
        val urlBuilder = "${configuration.baseURL}$endpoint".toHttpUrl().newBuilder()
        queryParameters.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }

        // A non-null publishableKey argument replaces the configured key for this one request.
        val request = Request.Builder()
            .url(urlBuilder.build())
            .get()
            .addHeader("Accept", "application/json")
            .addHeader("x-publishable-key", publishableKey ?: configuration.publishableKey)
            .build()

        // execute has no dispatcher switch of its own; it runs on IO here only because it sits
        // inside this withContext block.
        execute<T>(request)
    }

    private suspend inline fun <reified T> getPublic(endpoint: String): T =
        withContext(Dispatchers.IO) {
            // The base URL is joined by plain concatenation, so a base of host/api yields
            // host/api/v1/public/tokens/chains, and a trailing slash on the base would produce a
            // double slash.
            val url = "${configuration.baseURL}$endpoint"

            val request = Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .build()

            val response = try {
                // execute() blocks the thread until the reply arrives, which is why this code runs
                // inside withContext(Dispatchers.IO).
                httpClient.newCall(request).execute()
            } catch (e: IOException) {
                throw APIError.NetworkError(e)
            }

            // The body is read before the status check. A missing body becomes an empty string,
            // which later fails decoding and surfaces as DecodingFailed.
            val responseBody = response.body?.string() ?: ""

            // isSuccessful covers codes 200–299. HTTP/2 replies carry an empty message, so
            // "Unknown error" takes its place.
            if (!response.isSuccessful) {
                throw APIError.RequestFailed(
                    response.code, response.message.ifEmpty { "Unknown error" }
                )
            }

            try {
                json.decodeFromString<T>(responseBody)
            } catch (e: Exception) {
                throw APIError.DecodingFailed(e)
            }
        }

    /**
     * Both type parameters are reified so encodeToString and decodeFromString can find the
     * serializers for Body and Response.
     */
    private suspend inline fun <reified Body, reified Response> post(
        endpoint: String,
        body: Body,
        publishableKey: String? = null
    ): Response = withContext(Dispatchers.IO) {
        // Plain concatenation, so a baseURL ending in "/" yields a path like "//v1/public/...".
        val url = "${configuration.baseURL}$endpoint"

        // A body that cannot be serialized fails here, before any network call is made.
        val jsonBody = try {
            json.encodeToString<Body>(body)
        } catch (e: Exception) {
            throw APIError.EncodingFailed(e)
        }

        val requestBuilder = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")

        // Add publishable key header
        val pk = publishableKey ?: configuration.publishableKey
        // Unlike getPublic, post always sends this header, falling back to the configured key.
        requestBuilder.addHeader("x-publishable-key", pk)

        // The decoded value becomes post's result, so execute's blocking read always runs on the
        // IO dispatcher.
        execute<Response>(requestBuilder.build())
    }

    /**
     * This function does not change dispatcher, so callers must already be on a thread where
     * blocking is allowed.
     */
    private suspend inline fun <reified T> execute(request: Request): T {
        // Only IOException is wrapped as NetworkError, and other exceptions propagate unchanged.
        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        // The body is read before the status check, and a missing body becomes "", which then
        // fails as DecodingFailed.
        val responseBody = response.body?.string() ?: ""

        if (!response.isSuccessful) {
            // For example, a 404 with an empty reason phrase becomes RequestFailed(404, "Unknown
            // error"), and the response body text is dropped.
            throw APIError.RequestFailed(
                response.code, response.message.ifEmpty { "Unknown error" }
            )
        }

        // A 2xx reply whose JSON does not match T, for example an empty body, raises
        // DecodingFailed with the parser's exception as its cause.
        return try {
            json.decodeFromString<T>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }
}

// Endpoint constants
private const val ENDPOINT_TOKENS = "/v1/public/tokens/supported_destination_tokens"
/**
 * All four paths sit under /v1/public and are given to get or post as the endpoint argument.
 */
private const val ENDPOINT_ADDRESS_VERIFY = "/v1/public/addresses/verify"
private const val ENDPOINT_CASHAPP_SESSION = "/v1/public/onramps/cashapp/sessions"
private const val ENDPOINT_CASHAPP_LIMITS = "/v1/public/onramps/cashapp/limits"
