/*
 * Wraps the service's public endpoints as suspend calls: each method packs its arguments into a
 * request body or query map and passes it, with an optional publishable key, to the shared post or
 * get helpers, whose result type is inferred from the method's return type. The JSON codec and
 * HTTP client are built once per instance and reused by every call.
 */
package io.gartenor.android.api

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

class APIClient(
    private val configuration: APIConfiguration
) {
    /**
     * Keys in decoded payloads that have no matching property are skipped instead of raising an
     * error, so extra response fields don't break parsing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Built with OkHttp defaults: no interceptors or custom timeouts are set here.
     */
    private val httpClient = OkHttpClient.Builder()
        .build()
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

}
