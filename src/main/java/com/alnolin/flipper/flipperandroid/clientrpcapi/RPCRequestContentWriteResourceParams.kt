/*
 * Pairs a local path with resource content for a write-resource request and round-trips the pair
 * as JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/** Write resource file content */
data class RPCRequestContentWriteResourceParams(
	@get:JsonProperty("localPath", required = true) @param:JsonProperty("localPath", required = true) val localPath: String,
	@get:JsonProperty("resource", required = true) @param:JsonProperty("resource", required = true) val resource: String
) {
	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		// Returns null when the input is the JSON literal null. Malformed JSON or a failed binding
		// surfaces as a Jackson exception rather than a null result.
		fun fromJson(json: String): RPCRequestContentWriteResourceParams? = mapper.readValue(json, object: TypeReference<RPCRequestContentWriteResourceParams?>(){})
	}
}
