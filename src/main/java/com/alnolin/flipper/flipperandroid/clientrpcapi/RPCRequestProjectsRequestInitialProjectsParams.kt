/*
 * Wraps a string-keyed map of request parameters in a HashMap that it copies on construction, and
 * converts it to and from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCRequestProjectsRequestInitialProjectsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsRequestInitialProjectsParams = mapper.readValue(json)
    }
}
