/*
 * Wraps three JSON POST endpoints behind suspend functions that return decoded response types.
 * Each public method builds a request object and passes it to post, which serializes it, adds the
 * publishable key header and switches to Dispatchers.IO. execute then runs the blocking OkHttp
 * call and decodes the reply, so every failure surfaces as an APIError subtype.
 */
package io.gartenor.android.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@PublishedApi
internal class APIClient(
    private val configuration: APIConfiguration,
    private val httpClient: OkHttpClient,
    private val json: Json
) {

    companion object {
        private val JSON_MEDIA_TYPE = "application/json".toMediaType()
    }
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

    /**
     * Both type parameters are reified so encodeToString and decodeFromString can find the
     * serializers for Body and Response.
     */
    private suspend inline fun <reified Body, reified Response> post(
        endpoint: String,
        body: Body,
        publishableKey: String?
    ): Response = withContext(Dispatchers.IO) {
        // Plain concatenation, so a baseURL ending in "/" yields a path like "//v1/public/...".
        val url = configuration.baseURL + endpoint
        val jsonBody = try {
            json.encodeToString(body)
        } catch (e: Exception) {
            throw APIError.EncodingFailed(e)
        }
        val request = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody(JSON_MEDIA_TYPE))
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")
            // Falls back to the configured key when no per-call key is given
            .addHeader("x-publishable-key", publishableKey ?: configuration.publishableKey)
            .build()
        // The decoded value becomes post's result, so execute's blocking read always runs on the
        // IO dispatcher.
        execute<Response>(request)
    }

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
            throw APIError.RequestFailed(response.code, response.message.ifEmpty { "Unknown error" })
        }
        return try {
            json.decodeFromString<T>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }

}
