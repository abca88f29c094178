/*
 * Models a save-as response's params with an optional file path, converted to and from JSON by the
 * shared mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.module.kotlin.readValue

data class RPCResponseProjectsSaveAsParams(
	val filePath: String? = null
) {
	companion object {
		fun fromJson(json: String): RPCResponseProjectsSaveAsParams {
			// An object with no filePath key yields a null filePath through the default.
			return mapper.readValue(json)
		}
	}
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}
}
