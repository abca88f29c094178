/*
 * Holds the parameters for a lifecycle-foreground notification as a free-form map, and the
 * package-level mapper writes its entries out as one JSON object.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Entries are copied from elements when the object is built, so it does not share state with the
 * caller's map.
 */
class RPCNotifyHostLifecycleForegroundParams(elements: Map<String, Any?>) :
    HashMap<String, Any?>(elements) {
    companion object {
        fun fromJson(json: String): RPCNotifyHostLifecycleForegroundParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCNotifyHostLifecycleForegroundParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
