/*
 * Carries a list of ids for a request to open projects and converts it to and from JSON through
 * the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyProjectsRequestOpenParams (
	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val ids: List<String>
) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		/**
		 * Expects a JSON object whose ids key holds an array of strings, such as
		 * {"ids":["a","b"]}.
		 */
		fun fromJson(json: String): RPCNotifyProjectsRequestOpenParams {
			return mapper.readValue(json, object : TypeReference<RPCNotifyProjectsRequestOpenParams>() {})
		}
	}
}
