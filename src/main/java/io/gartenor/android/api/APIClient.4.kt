/*
 * Wraps four public backend endpoints as suspend functions. Each one builds an OkHttp request from
 * configuration.baseURL plus a fixed path, runs it blocking on Dispatchers.IO, and decodes the
 * JSON reply into a typed response. Every call follows the same order: build the request, execute
 * it, read the whole body, reject unsuccessful statuses, then decode. Failures surface only as
 * APIError: NetworkError for I/O problems, RequestFailed for bad statuses, DecodingFailed for
 * unparseable bodies, and EncodingFailed for the one POST body. Calls that need a publishable key
 * take an optional override that falls back to the configured key.
 */
package io.gartenor.android.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.URLEncoder

/**
 * Both defaults are built per instance, so each APIClient made without arguments gets its own
 * OkHttpClient; the default Json skips reply fields that the response classes do not declare.
 */
class APIClient(
    private val configuration: APIConfiguration,
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val json: Json = Json { ignoreUnknownKeys = true }
) {
    companion object {
        /**
         * Used only for the POST body in getAddressBalances; the GET calls send no body.
         */
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Get supported token chains
     * @return TokenChainsResponse
     */
    suspend fun getTokenChains(): TokenChainsResponse = withContext(Dispatchers.IO) {
        val endpoint = "/v1/public/tokens/chains"
        // The base URL is joined by plain concatenation, so a base of host/api yields
        // host/api/v1/public/tokens/chains, and a trailing slash on the base would produce a
        // double slash.
        val url = configuration.baseURL + endpoint
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Accept", "application/json")
            .build()

        val response = try {
            // execute() blocks the calling thread, which is why the whole function runs inside
            // withContext(Dispatchers.IO).
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            // Only IOException is wrapped here; any other exception from the call propagates
            // unchanged.
            throw APIError.NetworkError(e)
        }

        // A missing body becomes an empty string, so a successful status with no body fails in
        // decoding and surfaces as DecodingFailed.
        val responseBody = response.body?.string() ?: ""
        
        if (!response.isSuccessful) {
            // Only the status code and reason phrase are kept; the body already read is not
            // attached. An empty reason phrase is replaced by "Unknown error".
            throw APIError.RequestFailed(
                code = response.code,
                message = response.message.ifEmpty { "Unknown error" }
            )
        }

        try {
            // Any decoding exception, whether malformed JSON or a missing required field, is
            // wrapped as DecodingFailed.
            json.decodeFromString<TokenChainsResponse>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }

    /**
     * Get project configuration
     * @param publishableKey API key (optional, uses configuration key if not provided)
     * @return ProjectConfigResponse
     */
    suspend fun getProjectConfig(publishableKey: String? = null): ProjectConfigResponse = withContext(Dispatchers.IO) {
        val endpoint = "/v1/public/projects/config"
        val queryParameters = mapOf<String, String>()
        val baseUrl = configuration.baseURL + endpoint
        val url = if (queryParameters.isNotEmpty()) {
            val queryString = queryParameters.entries.joinToString("&") { (key, value) ->
                "$key=${URLEncoder.encode(value, "UTF-8")}"
            }
            "$baseUrl?$queryString"
        } else {
            baseUrl
        }

        val requestBuilder = Request.Builder()
            .url(url)
            .get()
            .addHeader("Accept", "application/json")
        
        // An explicit argument always wins. getProjectConfig() sends the configured key, while
        // getProjectConfig(k) sends k.
        val keyToUse = publishableKey ?: configuration.publishableKey
        requestBuilder.addHeader("x-publishable-key", keyToUse)
        
        val request = requestBuilder.build()

        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        val responseBody = response.body?.string() ?: ""
        
        if (!response.isSuccessful) {
            throw APIError.RequestFailed(
                code = response.code,
                message = response.message.ifEmpty { "Unknown error" }
            )
        }

        try {
            json.decodeFromString<ProjectConfigResponse>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }

    /**
     * Get IP address
     * @return IpAddressResponse
     */
    suspend fun getIpAddress(): IpAddressResponse = withContext(Dispatchers.IO) {
        val endpoint = "/v1/public/ip_address"
        val url = configuration.baseURL + endpoint
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Accept", "application/json")
            .build()

        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        val responseBody = response.body?.string() ?: ""
        
        if (!response.isSuccessful) {
            throw APIError.RequestFailed(
                code = response.code,
                message = response.message.ifEmpty { "Unknown error" }
            )
        }

        try {
            json.decodeFromString<IpAddressResponse>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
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
    ): AddressBalancesResponse = withContext(Dispatchers.IO) {
        val request = AddressBalancesRequest(address, chainType)
        val endpoint = "/v1/public/addresses/balances"
        val url = configuration.baseURL + endpoint
        
        val requestBody = try {
            // Serialization runs before any network call, so an encoding failure throws
            // EncodingFailed without sending a request.
            json.encodeToString(request)
        } catch (e: Exception) {
            throw APIError.EncodingFailed(e)
        }
        
        val requestBuilder = Request.Builder()
            .url(url)
            .post(requestBody.toRequestBody(JSON_MEDIA_TYPE))
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")
        
        val keyToUse = publishableKey ?: configuration.publishableKey
        requestBuilder.addHeader("x-publishable-key", keyToUse)
        
        val httpRequest = requestBuilder.build()

        val response = try {
            httpClient.newCall(httpRequest).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        // The body is read in full before the status check, same as in the GET calls above.
        val responseBody = response.body?.string() ?: ""
        
        if (!response.isSuccessful) {
            throw APIError.RequestFailed(
                code = response.code,
                message = response.message.ifEmpty { "Unknown error" }
            )
        }

        try {
            // Unknown fields in the balances reply are ignored through the Json instance, but
            // fields the response class requires must be present.
            json.decodeFromString<AddressBalancesResponse>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }

}
