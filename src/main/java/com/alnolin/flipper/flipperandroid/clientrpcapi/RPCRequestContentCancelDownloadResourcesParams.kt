/*
 * Wraps the single identifier of a cancel-download-resources request and converts it to and from
 * JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Getter and field both carry the annotation, so the JSON name is tmpId, not tmpID, whichever
 * accessor is used; it is marked required.
 */
data class RPCRequestContentCancelDownloadResourcesParams(@get:JsonProperty(value = "tmpId", required = true) @field:JsonProperty(value = "tmpId", required = true) val tmpID: String) {
    companion object {
        fun fromJson(json: String): RPCRequestContentCancelDownloadResourcesParams {
            return mapper.readValue(json, object : TypeReference<RPCRequestContentCancelDownloadResourcesParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
