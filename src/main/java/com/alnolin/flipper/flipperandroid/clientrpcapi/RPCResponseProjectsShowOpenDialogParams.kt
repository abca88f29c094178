/*
 * Holds the params of a show-open-dialog response as an open string-keyed map, converted to and
 * from JSON through the shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

class RPCResponseProjectsShowOpenDialogParams(elements: Map<String, Any>) : HashMap<String, Any>(elements) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsShowOpenDialogParams {
			// The target type of readValue is inferred from this return type.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
