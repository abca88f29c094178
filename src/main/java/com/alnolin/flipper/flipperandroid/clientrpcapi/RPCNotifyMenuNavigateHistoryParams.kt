/*
 * Carries one numeric delta for a menu history navigation message and converts it to and from JSON
 * through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Because the value is a Double, {"delta":-1} reads as -1.0 and is written back as {"delta":-1.0}.
 */
data class RPCNotifyMenuNavigateHistoryParams (
	@get:JsonProperty(required = true) @field:JsonProperty(required = true)
	val delta: Double
) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCNotifyMenuNavigateHistoryParams {
			return mapper.readValue(json, object : TypeReference<RPCNotifyMenuNavigateHistoryParams>() {})
		}
	}
}
