/*
 * Holds deleted-content parameters as an open string-keyed map copied from the given elements,
 * with toJson and fromJson going through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCNotifyContentDeletedParams(elements: Map<String, Any?>): HashMap<String, Any?>(elements) {
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCNotifyContentDeletedParams = mapper.readValue<RPCNotifyContentDeletedParams>(json)
    }
}
