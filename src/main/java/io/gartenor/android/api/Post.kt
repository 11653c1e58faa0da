/*
 * Serializes a reified request body to JSON, POSTs it on the IO dispatcher and decodes the reply
 * into the reified response type. Its error mapping matches the GET helper, with an extra
 * EncodingFailed stage that runs before any network call.
 */
package io.gartenor.android.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal suspend inline fun <reified Body, reified ResponseType> APIClient.post(
    endpoint: String,
    body: Body,
    publishableKey: String? = null
): ResponseType = withContext(Dispatchers.IO) {
    val url = "${configuration.baseURL}$endpoint"

    // Encoding runs first, so a body that cannot be serialized fails without sending any request.
    val jsonBody: String = try {
        json.encodeToString(body)
    } catch (e: Exception) {
        throw APIError.EncodingFailed(e)
    }

    val request = Request.Builder()
        .url(url)
        .post(jsonBody.toRequestBody(APIClient.JSON_MEDIA_TYPE))
        .addHeader("Accept", "application/json")
        .addHeader("Content-Type", "application/json")
        .addHeader("x-publishable-key", publishableKey ?: configuration.publishableKey)
        .build()

    val response: Response = try {
        httpClient.newCall(request).execute()
    } catch (e: IOException) {
        throw APIError.NetworkError(e)
    }

    val responseBody = response.body?.string().orEmpty()

    // Any non-2xx status throws RequestFailed with the code, and an empty status message is
    // replaced by "Unknown error".
    if (!response.isSuccessful) {
        throw APIError.RequestFailed(response.code, response.message.ifEmpty { "Unknown error" })
    }

    try {
        json.decodeFromString<ResponseType>(responseBody)
    } catch (e: Exception) {
        throw APIError.DecodingFailed(e)
    }
}
