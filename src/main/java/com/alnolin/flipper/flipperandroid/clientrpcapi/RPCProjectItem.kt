/*
 * Describes one project entry, with its creation and last-saved strings, id, name and size, and
 * converts it to and from JSON through the package-level mapper. All five keys are marked as
 * required.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCProjectItem (
	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val created: String,

	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val id: String,

	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val lastsaved: String,

	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val name: String,

	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val size: Double
) {
	/**
	 * Writes the keys created, id, lastsaved, name and size. Size is a Double, so 2048 appears as
	 * 2048.0.
	 */
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCProjectItem {
			return mapper.readValue(json, object : TypeReference<RPCProjectItem>() {})
		}
	}
}
