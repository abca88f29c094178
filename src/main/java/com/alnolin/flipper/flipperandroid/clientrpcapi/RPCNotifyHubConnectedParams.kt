/*
 * Carries the id of a connected hub and converts it to and from JSON through the package-level
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHubConnectedParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val id: String
) {
    companion object {
        fun fromJson(json: String): RPCNotifyHubConnectedParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubConnectedParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
