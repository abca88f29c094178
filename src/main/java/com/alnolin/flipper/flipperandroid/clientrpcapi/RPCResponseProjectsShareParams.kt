/*
 * Holds a project-share response's params as an untyped string-keyed map, read from and written to
 * JSON by the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCResponseProjectsShareParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsShareParams {
			// readValue infers the target type from this return type.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
