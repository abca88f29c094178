/*
 * Holds a free-form String-to-Any map and round-trips it through JSON with mapper; no key is
 * required or checked.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseHubFirmwareUpdatingParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    fun toJson():String{
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * The anonymous TypeReference tells readValue to build this map subclass, so every JSON
         * key becomes an entry.
         */
        fun fromJson(json: String):RPCResponseHubFirmwareUpdatingParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseHubFirmwareUpdatingParams>() {
            })
        }
    }
}
