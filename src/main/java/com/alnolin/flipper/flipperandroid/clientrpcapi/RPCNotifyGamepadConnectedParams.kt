/*
 * Carries the id of a connected gamepad and converts it to and from JSON through the package-level
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyGamepadConnectedParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val id: String
) {
    companion object {
        fun fromJson(json: String): RPCNotifyGamepadConnectedParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyGamepadConnectedParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
