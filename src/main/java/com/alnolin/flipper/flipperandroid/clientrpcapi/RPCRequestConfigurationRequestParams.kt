/*
 * Carries configuration request parameters as a free-form string-keyed map and converts it to and
 * from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Any key and value type is accepted; nothing here checks which keys are present.
 */
class RPCRequestConfigurationRequestParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
    companion object {
        fun fromJson(json: String): RPCRequestConfigurationRequestParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestConfigurationRequestParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
