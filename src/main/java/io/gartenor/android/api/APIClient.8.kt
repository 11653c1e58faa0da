/*
 * Exposes the public OAuth and exchange-holdings endpoints as suspend functions. Each method
 * builds an optional request object and hands an endpoint path, that body and an optional
 * publishable key to the class's get or post helpers. The HTTP client, configuration and Json
 * settings are injected once and shared by every call.
 */
package io.gartenor.android.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import kotlinx.serialization.json.Json

/**
 * HTTP client for the public API
 */
class APIClient(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val configuration: APIConfiguration,
    private val json: Json = Json {
        /**
         * Response fields not declared in the model classes are skipped instead of failing
         * decoding.
         */
        ignoreUnknownKeys = true
        /**
         * A null for a non-nullable field that has a default, or an unknown enum value, decodes to
         * the default.
         */
        coerceInputValues = true

    }
) {

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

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

}
