package io.gartenor.android.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import kotlinx.serialization.json.Json

// Public endpoint calls for default onramp tokens, Meld quotes and sessions, and fiat currencies.
// Each call builds its request parameters and hands them to the shared get or post helpers.
class APIClient(
    private val configuration: APIConfiguration
) {

    companion object {
        /**
         * JSON media type with an explicit UTF-8 charset, held once for every request body this
         * client builds.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Unknown response fields are skipped and loosely formatted JSON is accepted, so extra server
     * fields don't fail decoding; nulls aren't written on encode and missing nullable fields
     * decode as null, while default-valued properties are still encoded into request bodies.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * One OkHttpClient per APIClient, so every call from this instance shares its connection pool.
     */
    private val httpClient = OkHttpClient()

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
}
