/*
 * Wraps one gamepad snapshot, typed as the IGamepad interface, and converts it to and from JSON
 * through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyGamepadSnapshotParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val snapshot: IGamepad
) {
    companion object {
        /**
         * Reading this back depends on how the mapper turns the interface-typed snapshot into a
         * concrete object.
         */
        fun fromJson(json: String): RPCNotifyGamepadSnapshotParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyGamepadSnapshotParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
