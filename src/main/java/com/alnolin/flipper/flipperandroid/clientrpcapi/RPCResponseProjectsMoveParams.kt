/*
 * Holds a project-move response's params as an open string-keyed map, read from and written to
 * JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCResponseProjectsMoveParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsMoveParams {
			// The target type of readValue is inferred from the return type.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
