/*
 * Carries the id of a disconnected gamepad and has the same shape as the connected message: one
 * required id, converted to and from JSON through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyGamepadDisconnectedParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val id: String
) {
    companion object {
        fun fromJson(json: String): RPCNotifyGamepadDisconnectedParams {
            // The anonymous TypeReference subclass hands the mapper the full target type at
            // runtime.
            return mapper.readValue(
                json,
                object : TypeReference<RPCNotifyGamepadDisconnectedParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
