/*
 * Typed parameters naming one project to delete by its identifier, converted to and from JSON with
 * mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * The Kotlin property projectID maps to the JSON key projectId, for example {"projectId":"abc"}.
 */
data class RPCRequestProjectsDeleteParams(@field:JsonProperty(required = true, value = "projectId") @get:JsonProperty(required = true, value = "projectId") val projectID: String) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsDeleteParams = mapper.readValue(json, object : TypeReference<RPCRequestProjectsDeleteParams>() {})
    }
}
