/*
 * Holds a loose String-to-Any map and round-trips it through JSON via mapper, in the same way as
 * the sibling params classes.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCResponseMenuDisableInitialItemsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    fun toJson():String{
        return mapper.writeValueAsString(this)
    }

    companion object {

        fun fromJson(json: String):RPCResponseMenuDisableInitialItemsParams {
            // The TypeReference makes readValue return this subclass rather than a plain map, so
            // the result can call toJson again.
            return mapper.readValue(json, object : TypeReference<RPCResponseMenuDisableInitialItemsParams>() {
            })
        }
    }
}
