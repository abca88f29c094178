/*
 * Keeps parameters as an open string-keyed HashMap rather than named fields, so the keys of any
 * JSON object become entries and toJson writes the current entries back.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestMenuDisableInitialItemsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    companion object {
        fun fromJson(json: String): RPCRequestMenuDisableInitialItemsParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestMenuDisableInitialItemsParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
