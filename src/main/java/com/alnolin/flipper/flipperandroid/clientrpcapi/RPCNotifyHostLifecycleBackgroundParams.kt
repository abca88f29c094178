/*
 * Holds the parameters for a lifecycle-background notification as a free-form map, and the
 * package-level mapper writes its entries out as one JSON object.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * The HashMap copy constructor copies elements, so later changes to the source map do not reach
 * this object.
 */
class RPCNotifyHostLifecycleBackgroundParams(elements: Map<String, Any?>) :
    HashMap<String, Any?>(elements) {
    companion object {
        fun fromJson(json: String): RPCNotifyHostLifecycleBackgroundParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCNotifyHostLifecycleBackgroundParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
