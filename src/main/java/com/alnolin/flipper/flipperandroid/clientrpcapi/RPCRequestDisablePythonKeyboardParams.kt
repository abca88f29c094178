/*
 * Carries untyped request parameters as a map copied from the given entries, which toJson and
 * fromJson round-trip as a JSON object through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCRequestDisablePythonKeyboardParams(
    elements: Map<String, Any?>,
) : HashMap<String, Any?>(elements) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestDisablePythonKeyboardParams =
            mapper.readValue(json)
    }
}
