/*
 * Sends a CreateDepositAddressRequest as a JSON POST and decodes a DepositAddressResponse. It
 * passes explicit serializers instead of reified type parameters, so it is an ordinary, non-inline
 * suspend function. The steps and failures follow the generic POST: encode, send, check the
 * status, decode.
 */
package io.gartenor.android.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

// Non-generic POST for the Create Deposit Address endpoint.
internal suspend fun APIClient.createDepositAddressPost(
    endpoint: String,
    body: CreateDepositAddressRequest,
    publishableKey: String? = null
): DepositAddressResponse = withContext(Dispatchers.IO) {
    val url = "${configuration.baseURL}$endpoint"

    val jsonBody: String = try {
        json.encodeToString(CreateDepositAddressRequest.serializer(), body)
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
        // execute() blocks the calling thread, which is why the whole body runs inside
        // withContext(Dispatchers.IO), and any IOException becomes NetworkError.
        httpClient.newCall(request).execute()
    } catch (e: IOException) {
        throw APIError.NetworkError(e)
    }

    val responseBody = response.body?.string().orEmpty()

    if (!response.isSuccessful) {
        throw APIError.RequestFailed(response.code, response.message.ifEmpty { "Unknown error" })
    }

    try {
        // A success response whose body does not match DepositAddressResponse, including an empty
        // body, throws DecodingFailed wrapping the cause.
        json.decodeFromString(DepositAddressResponse.serializer(), responseBody)
    } catch (e: Exception) {
        throw APIError.DecodingFailed(e)
    }
}
