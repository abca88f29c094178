/*
 * Carries free-form move-app-back request parameters as a string-keyed map, converted to and from
 * JSON by mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * The entries are copied from elements at construction, so later changes to that map are not seen
 * here.
 */
class RPCRequestMoveAppBackParams(elements : Map<String, Any>) : HashMap<String,Any>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestMoveAppBackParams = mapper.readValue(json, object : TypeReference<RPCRequestMoveAppBackParams>() {})
    }
}
