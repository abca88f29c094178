/*
 * Carries free-form menu request parameters as a string-keyed map, which is serialized and parsed
 * through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Copies the given entries, and toJson writes them out as one JSON object.
 */
class RPCRequestMenuShowProjectItemsParams(elements : Map<String, Any>) : HashMap<String,Any>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestMenuShowProjectItemsParams = mapper.readValue(json, object : TypeReference<RPCRequestMenuShowProjectItemsParams>() {})
    }
}
