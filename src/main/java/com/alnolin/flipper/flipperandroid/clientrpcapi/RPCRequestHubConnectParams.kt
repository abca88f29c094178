/*
 * Wraps one required device record for a hub connect request. The mapper writes the device as a
 * nested JSON value under the device key and rebuilds it when parsing.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class RPCRequestHubConnectParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val device: IDeviceFound,
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestHubConnectParams =
            mapper.readValue(json)
    }
}
