/*
 * Sends a JSON GET request on the IO dispatcher and decodes the reply into the reified type T.
 * Each failure stage becomes its own APIError: transport errors first, then non-success statuses,
 * then decoding.
 */
package io.gartenor.android.api

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend inline fun <reified T> APIClient.get(
    endpoint: String,
    queryParameters: Map<String, String> = emptyMap(),
    publishableKey: String? = null
): T = withContext(Dispatchers.IO) {
    val url = buildString {
        append(configuration.baseURL)
        append(endpoint)
        // The base URL and endpoint are joined with no separator, and each key and value is
        // form-encoded, so {q: "a b"} appends "?q=a+b".
        if (queryParameters.isNotEmpty()) {
            append("?")
            append(
                queryParameters.entries.joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
            )
        }
    }

    val request = Request.Builder()
        .url(url)
        .get()
        .addHeader("Accept", "application/json")
        .addHeader("x-publishable-key", publishableKey ?: configuration.publishableKey)
        .build()

    val response = try {
        httpClient.newCall(request).execute()
    } catch (e: IOException) {
        throw APIError.NetworkError(e)
    }
    // A missing body becomes an empty string, which on a success status reaches the decoder and
    // surfaces as DecodingFailed.
    val responseBody = response.body?.string().orEmpty()

    if (!response.isSuccessful) {
        throw APIError.RequestFailed(response.code, response.message.ifEmpty { "Unknown error" })
    }

    try {
        json.decodeFromString<T>(responseBody)
    } catch (e: Exception) {
        throw APIError.DecodingFailed(e)
    }
}
