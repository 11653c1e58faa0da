/*
 * Fetches deposit-token and onramp data from three public endpoints: one GET for supported deposit
 * tokens and two POSTs, one for onramp quotes and one for onramp sessions. Each method passes its
 * endpoint path, its inputs and an optional publishable key to shared get or post helpers and
 * returns their result as the declared response type.
 */
package io.gartenor.android.api

import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.OkHttpClient

class APIClient internal constructor(
    internal val configuration: APIConfiguration,
    internal val httpClient: OkHttpClient,
    internal val json: Json,
) {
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

    companion object {
        private lateinit var JSON_MEDIA_TYPE: MediaType
    }
}
