/*
 * Stores parameters in an open string-keyed HashMap; fromJson fills it from the keys of a JSON
 * object and toJson writes its current entries back as text.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestMenuEnableInitialItemsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    companion object {
        fun fromJson(json: String): RPCRequestMenuEnableInitialItemsParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestMenuEnableInitialItemsParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
