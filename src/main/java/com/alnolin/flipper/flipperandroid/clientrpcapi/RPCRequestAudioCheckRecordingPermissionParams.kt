/*
 * Holds free-form key-value parameters for an audio recording permission check request. As a
 * HashMap subclass it is written out as a plain JSON object of its entries.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

class RPCRequestAudioCheckRecordingPermissionParams(
	elements: Map<String, Any>
) : HashMap<String, Any>(elements) {
	fun toJson(): String {
		return mapper.writeValueAsString(this)
	}

	companion object {
		fun fromJson(json: String): RPCRequestAudioCheckRecordingPermissionParams {
			return mapper.readValue(
				json, object : TypeReference<RPCRequestAudioCheckRecordingPermissionParams>() {}
			)
		}
	}
}
