/*
 * Holds two required strings, id and message, and converts them to and from JSON text through the
 * shared package mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * The required flag is set on both the backing field and the getter so that whichever of the two
 * the mapping inspects, it sees both properties as mandatory.
 */
data class RPCRequestHubSendParams(
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val id: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val message: String
) {
    companion object {
        fun fromJson(json: String): RPCRequestHubSendParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestHubSendParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
