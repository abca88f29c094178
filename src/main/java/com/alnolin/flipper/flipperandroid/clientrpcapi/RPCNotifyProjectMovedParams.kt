/*
 * Holds free-form key-value parameters for a project-moved message. As a HashMap subclass it is
 * written out as a plain JSON object of its entries.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCNotifyProjectMovedParams(
	elements: Map<String, Any>
) : HashMap<String, Any>(elements) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCNotifyProjectMovedParams {
			return mapper.readValue(json, object : TypeReference<RPCNotifyProjectMovedParams>() {});
		}
	}
}
