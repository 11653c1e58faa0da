/*
 * Wraps calls to the public API. Each suspend method builds a fixed path, and for POSTs a request
 * body object, then passes both, with the optional publishable key, to the class's get or post
 * helper and returns its typed response. The configuration, HTTP client and JSON instance are
 * fixed at construction, and the methods keep no state between calls, so they can run in any order
 * from any coroutine.
 */
package io.gartenor.android.api

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * The caller supplies all three dependencies; the class creates none of its own.
 */
class APIClient(
    private val configuration: APIConfiguration,
    private val httpClient: OkHttpClient,
    private val json: Json
) {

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

}
