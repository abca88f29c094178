/*
 * Carries one button name as a string for a keyboard button press message and converts it to and
 * from JSON through the package-level mapper. The button key is marked as required.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyPythonPressKeyboardButtonParams (
	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val button: String
) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCNotifyPythonPressKeyboardButtonParams {
			return mapper.readValue(json, object : TypeReference<RPCNotifyPythonPressKeyboardButtonParams>() {})
		}
	}
}
