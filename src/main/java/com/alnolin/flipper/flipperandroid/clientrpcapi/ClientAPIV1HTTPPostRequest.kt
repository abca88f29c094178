/*
 * Holds one POST route path; fromValue accepts only that exact string and throws
 * IllegalArgumentException for anything else.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class ClientAPIV1HTTPPostRequest(val value: String) {
    V1SentryEnabled("/v1/sentryEnabled");

    companion object {
        fun fromValue(value: String): ClientAPIV1HTTPPostRequest = when (value) {
            "/v1/sentryEnabled" -> V1SentryEnabled
            else                -> throw IllegalArgumentException()
        }
    }
}
