/*
 * Carries one text string for a paste message and converts it to and from JSON through the
 * package-level mapper. The text key is marked as required.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyPythonPasteParams (
	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val text: String
) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCNotifyPythonPasteParams {
			return mapper.readValue(json, object : TypeReference<RPCNotifyPythonPasteParams>() {})
		}
	}
}
