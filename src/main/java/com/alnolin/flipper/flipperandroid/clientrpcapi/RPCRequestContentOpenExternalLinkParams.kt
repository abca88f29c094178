/*
 * Holds the single "link" string of an open-external-link request and converts it to and from JSON
 * through the shared mapper, which both toJson and fromJson use.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCRequestContentOpenExternalLinkParams(
	@get:JsonProperty("link", required = true) @param:JsonProperty("link", required = true) val link: String
) {
	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		fun fromJson(json: String): RPCRequestContentOpenExternalLinkParams? = mapper.readValue(json, object: TypeReference<RPCRequestContentOpenExternalLinkParams?>(){})
	}
}
