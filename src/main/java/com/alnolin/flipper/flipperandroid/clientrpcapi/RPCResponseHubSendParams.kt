/*
 * Copies a String-to-Any map into this type and serializes or parses it as JSON through mapper,
 * with no fixed fields.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * The HashMap constructor copies elements, so later changes to the source map do not show here.
 */
class RPCResponseHubSendParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    fun toJson():String{
        return mapper.writeValueAsString(this)
    }

    companion object {

        fun fromJson(json: String):RPCResponseHubSendParams {
            return mapper.readValue(json, object : TypeReference<RPCResponseHubSendParams>() {
            })
        }
    }
}
