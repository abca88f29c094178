/*
 * Keeps an untyped String-to-Any map and converts it to and from JSON with mapper, without a fixed
 * set of fields.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseHubStartScanParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    fun toJson():String{
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * Parses an empty JSON object into an empty map of this type.
         */
        fun fromJson(json: String):RPCResponseHubStartScanParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseHubStartScanParams>() {
            })
        }
    }
}
