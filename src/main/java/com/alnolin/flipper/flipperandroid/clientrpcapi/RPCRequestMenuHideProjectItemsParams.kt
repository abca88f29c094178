/*
 * A string-keyed HashMap with no declared fields, so callers read and put entries directly, while
 * JSON conversion goes through the mapper shared across this package.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestMenuHideProjectItemsParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {

    companion object {
        fun fromJson(json: String): RPCRequestMenuHideProjectItemsParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestMenuHideProjectItemsParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
