/*
 * Typed parameters naming one project to move by identifier, with the same shape and JSON mapping
 * as the delete parameters.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * JSON uses projectId, not projectID, for the required identifier.
 */
data class RPCRequestProjectsMoveParams(@field:JsonProperty(required = true, value = "projectId") @get:JsonProperty(required = true, value = "projectId") val projectID: String) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsMoveParams = mapper.readValue(json, object : TypeReference<RPCRequestProjectsMoveParams>() {})
    }
}
