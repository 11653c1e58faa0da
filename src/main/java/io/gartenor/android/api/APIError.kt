/*
 * Sealed set of SDK failures, each an Exception whose message is fixed from its fields at
 * construction, so a when over APIError can cover every case without an else branch.
 */
package io.gartenor.android.api

/**
 * API Error types for Gartenor SDK
 */
sealed class APIError : Exception() {
    object InvalidURL : APIError() {
        override val message: String = "Invalid URL"
    }

    data class RequestFailed(
        val statusCode: Int,
        val errorMessage: String
    ) : APIError() {
        override val message: String = "Request failed with status $statusCode: $errorMessage"
    }

    data class DecodingFailed(val error: Throwable) : APIError() {
        /**
         * A wrapped error with a null message yields text ending in ": null".
         */
        override val message: String = "Failed to decode response: ${error.message}"
        /**
         * Exposing the wrapped error as cause keeps its stack trace in logs and rethrows.
         */
        override val cause: Throwable = error
    }

    data class EncodingFailed(val error: Throwable) : APIError() {
        override val message: String = "Failed to encode request: ${error.message}"
        override val cause: Throwable = error
    }

    data class NetworkError(val error: Throwable) : APIError() {
        override val message: String = "Network error: ${error.message}"
        override val cause: Throwable = error
    }

    data class MissingRequiredField(val field: String) : APIError() {
        override val message: String = "Missing required field: $field"
    }
}
