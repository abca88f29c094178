/*
 * Holds the required id string of a hub disconnect request. The shared mapper round-trips it as a
 * JSON object whose single key is id.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCRequestHubDisconnectParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val id: String,
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestHubDisconnectParams =
            mapper.readValue(json)
    }
}
