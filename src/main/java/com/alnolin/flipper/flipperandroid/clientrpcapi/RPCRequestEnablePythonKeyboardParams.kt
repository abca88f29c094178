/*
 * Holds arbitrary key-value parameters copied from the caller's map; the shared mapper writes them
 * as one JSON object, and fromJson parses them back.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCRequestEnablePythonKeyboardParams(
    elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestEnablePythonKeyboardParams =
            mapper.readValue(json)
    }
}
