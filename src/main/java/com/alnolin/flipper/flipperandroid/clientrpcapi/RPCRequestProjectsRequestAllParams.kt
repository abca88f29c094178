/*
 * Carries free-form parameters for requesting all projects as a string-keyed map, converted to and
 * from JSON by mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestProjectsRequestAllParams(elements : Map<String, Any>) : HashMap<String,Any>(elements) {
    /**
     * An empty map is written as {}.
     */
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsRequestAllParams = mapper.readValue(json, object : TypeReference<RPCRequestProjectsRequestAllParams>() {})
    }
}
