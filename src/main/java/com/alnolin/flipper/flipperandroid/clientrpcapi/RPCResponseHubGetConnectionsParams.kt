/*
 * Wraps a list of IDeviceFound entries as a data class and turns it to and from JSON through
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCResponseHubGetConnectionsParams(
    @get:JsonProperty(required = true) @field:JsonProperty(required = true)
    val devices: List<IDeviceFound>) {

    fun toJson():String{
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * Throws whatever mapper.readValue throws when the JSON does not match.
         */
        fun fromJson(json: String):RPCResponseHubGetConnectionsParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseHubGetConnectionsParams>() {
            })
        }
    }
}
