/*
 * Wraps a single required enabled flag as a JSON request body, with toJson and fromJson converting
 * through a shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.readValue

data class HTTPPostSentryEnabledBodyV1 (
    @get:JsonProperty("enabled", required = true) @field:JsonProperty("enabled", required = true)
    val enabled: Boolean
) {
    /**
     * Uses mapper, which is declared outside this class, to write this instance as a JSON object
     * with an enabled key.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        // readValue infers the target type from the return type; malformed JSON surfaces as
        // JsonProcessingException.
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): HTTPPostSentryEnabledBodyV1 = mapper.readValue(json)
    }
}
