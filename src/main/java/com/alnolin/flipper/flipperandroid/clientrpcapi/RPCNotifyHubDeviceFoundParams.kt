/*
 * Wraps the single device reported by a device-found notification and serializes it to and from
 * JSON with the shared mapper; the device field is marked required for Jackson.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHubDeviceFoundParams(@JsonProperty(required = true) val device: IDeviceFound) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyHubDeviceFoundParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyHubDeviceFoundParams>() {})
        }
    }
}
