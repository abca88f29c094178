/*
 * Holds the one required targetHz number for a gamepad subscription. toJson and fromJson convert
 * it through the shared mapper; fromJson takes its target type from the declared return type.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCRequestGamepadSubscribeParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val targetHz: Double,
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestGamepadSubscribeParams =
            mapper.readValue(json)
    }
}
