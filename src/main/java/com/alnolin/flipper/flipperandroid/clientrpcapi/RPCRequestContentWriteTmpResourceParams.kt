/*
 * Bundles a local path, resource content and a temporary ID for a write-to-temporary-directory
 * request, serialized through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/** Write resource file content to temporary directory */
data class RPCRequestContentWriteTmpResourceParams(
	@get:JsonProperty("localPath", required = true) @param:JsonProperty("localPath", required = true) val localPath: String,
	@get:JsonProperty("resource", required = true) @param:JsonProperty("resource", required = true) val resource: String,
	/** Temporary ID, serialized as "tmpId" */
	@get:JsonProperty("tmpId", required = true) @param:JsonProperty("tmpId", required = true) val tmpID: String
) {
	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		fun fromJson(json: String): RPCRequestContentWriteTmpResourceParams? = mapper.readValue(json, object: TypeReference<RPCRequestContentWriteTmpResourceParams?>(){})
	}
}
