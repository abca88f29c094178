/*
 * Carries only the id named in a hub-disconnected notification and converts it to and from JSON
 * through the shared mapper, with id marked required when reading.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHubDisconnectedParams(
    @JsonProperty(required = true)
    val id: String
) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubDisconnectedParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubDisconnectedParams>() {})
        }
    }
}
