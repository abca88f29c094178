/*
 * Wraps a single POST body entry keyed by a route string, converted to and from JSON through
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IClientAPIHTTPPostRequestBody (
    @JsonProperty("/v1/sentryEnabled", required = true)
    val v1SentryEnabled: HTTPPostSentryEnabledBodyV1
) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<IClientAPIHTTPPostRequestBody>(json)
    }
}
