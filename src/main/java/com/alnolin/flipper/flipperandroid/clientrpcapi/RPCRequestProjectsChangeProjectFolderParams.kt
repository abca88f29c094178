/*
 * Typed parameters for changing the project folder: a migration flag and a host path, both marked
 * required, serialized and parsed with mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestProjectsChangeProjectFolderParams(
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val migrateProjects: Boolean,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val path: IHostPath
) {
    fun toJson(): String = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String): RPCRequestProjectsChangeProjectFolderParams = mapper.readValue(json, object : TypeReference<RPCRequestProjectsChangeProjectFolderParams>() {})
    }
}
