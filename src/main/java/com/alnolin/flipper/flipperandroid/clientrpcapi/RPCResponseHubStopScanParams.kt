/*
 * Stores a String-to-Any map and moves it to and from JSON text with mapper; any key the JSON
 * holds is accepted.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseHubStopScanParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    fun toJson():String{
        // Writes the map entries as one JSON object.
        return mapper.writeValueAsString(this)
    }

    companion object {

        fun fromJson(json: String):RPCResponseHubStopScanParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseHubStopScanParams>() {
            })
        }
    }
}
