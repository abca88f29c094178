/*
 * Holds a project-delete response's params as an untyped map from string keys to values, converted
 * to and from JSON by the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCResponseProjectsDeleteParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsDeleteParams {
			// readValue takes its target type from this function's return type.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
