/*
 * Fetches supported destination tokens, verifies recipient addresses and creates or limits CashApp
 * on-ramp sessions. Each public call turns its arguments into an endpoint path plus either query
 * parameters or a serializable body, then hands them to get or post. Kotlin infers each helper's
 * response type from the calling method's declared return type. An optional publishableKey passes
 * through unchanged on every call. The client keeps no per-call state between requests.
 */
package io.gartenor.android.api

import okhttp3.OkHttpClient
import kotlinx.serialization.json.Json

// Public API calls for supported destination tokens, recipient address verification, and CashApp
// sessions and limits. Each call builds its endpoint and arguments, then hands them to the class's
// shared request helpers:
//   private suspend fun <T> get(endpoint: String, queryParameters: Map<String, String>, publishableKey: String?): T
//   private suspend fun <Body, Response> post(endpoint: String, body: Body, publishableKey: String?): Response
//   private suspend fun <T> execute(request: Request): T
internal class APIClient {

    /**
     * None of the public calls read these three fields directly; every request goes through get or
     * post.
     */
    private val configuration: APIConfiguration
    private val httpClient: OkHttpClient
    private val json: Json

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

}

// Endpoint constants
private const val ENDPOINT_TOKENS = "/v1/public/tokens/supported_destination_tokens"
/**
 * All four paths sit under /v1/public and are given to get or post as the endpoint argument.
 */
private const val ENDPOINT_ADDRESS_VERIFY = "/v1/public/addresses/verify"
private const val ENDPOINT_CASHAPP_SESSION = "/v1/public/onramps/cashapp/sessions"
private const val ENDPOINT_CASHAPP_LIMITS = "/v1/public/onramps/cashapp/limits"
