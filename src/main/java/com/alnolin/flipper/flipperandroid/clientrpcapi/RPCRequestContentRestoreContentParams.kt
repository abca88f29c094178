/*
 * Carries restore content as arbitrary string-keyed values. Because the class is itself a HashMap,
 * toJson writes its entries as one JSON object.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.core.type.TypeReference

/** Restore content with key-value pairs */
class RPCRequestContentRestoreContentParams : HashMap<String, Any> {
	constructor(elements: Map<String, Any>) : super(elements)

	fun toJson() = mapper.writeValueAsString(this)

	companion object {
		fun fromJson(json: String): RPCRequestContentRestoreContentParams? = mapper.readValue(json, object: TypeReference<RPCRequestContentRestoreContentParams?>(){})
	}
}
