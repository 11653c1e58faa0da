/*
 * Sends JSON requests to a remote API over OkHttp and turns the replies into typed objects with
 * kotlinx.serialization. confirmTransfer builds a request body and passes it to post, which
 * encodes the body, adds a publishable-key header, sends it and decodes the reply. get and
 * getPublic send GET requests. get hands its request to execute, while getPublic repeats the same
 * send-and-decode steps inline without the key header. Every path maps failures the same way: an
 * IOException becomes NetworkError, a non-2xx status becomes RequestFailed, and serialization
 * errors become EncodingFailed or DecodingFailed.
 */
package io.gartenor.android.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Both parameters have defaults, so a no-argument instance uses APIConfiguration() and the default
 * OkHttp client built in the companion.
 */
class APIClient(
    private val configuration: APIConfiguration = APIConfiguration(),
    private val httpClient: OkHttpClient = createDefaultClient()
) {
    /**
     * ignoreUnknownKeys lets replies carry fields the response classes lack. explicitNulls = false
     * leaves null-valued properties out of encoded bodies. encodeDefaults = true still writes
     * properties that equal their default values.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        explicitNulls = false
    }

    companion object {
        /**
         * Built on first access and then reused. Kotlin's default lazy mode synchronizes this
         * first creation across threads.
         */
        val shared: APIClient by lazy { APIClient() }

        private val JSON_MEDIA_TYPE = "application/json".toMediaType()

        /**
         * Connect, read and write each time out after 30 seconds.
         */
        private fun createDefaultClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // Request/response logging is only attached in debug mode
            if (APIConfiguration.isDebugMode) {
                val loggingInterceptor = HttpLoggingInterceptor().apply {
                    // BODY level logs the request and response headers and full bodies.
                    level = HttpLoggingInterceptor.Level.BODY
                }
                builder.addInterceptor(loggingInterceptor)
            }

            return builder.build()
        }
    }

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

    private suspend inline fun <reified Body, reified Response> post(
        endpoint: String,
        body: Body,
        publishableKey: String? = null
    ): Response = withContext(Dispatchers.IO) {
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

        val response = try {
            httpClient.newCall(requestBuilder.build()).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        val responseBody = response.body?.string() ?: ""

        if (!response.isSuccessful) {
            throw APIError.RequestFailed(
                response.code, response.message.ifEmpty { "Unknown error" }
            )
        }

        try {
            json.decodeFromString<Response>(responseBody)
        } catch (e: Exception) {
            throw APIError.DecodingFailed(e)
        }
    }

    /**
     * This function does not change dispatcher, so callers must already be on a thread where
     * blocking is allowed.
     */
    private suspend inline fun <reified T> execute(request: Request): T {
        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw APIError.NetworkError(e)
        }

        val responseBody = response.body?.string() ?: ""

        if (!response.isSuccessful) {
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
