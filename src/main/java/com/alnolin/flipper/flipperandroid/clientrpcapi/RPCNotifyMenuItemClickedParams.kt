/*
 * Carries the MenuBarItem reported by a menu-item-clicked notification and converts it to and from
 * JSON with the shared mapper; item is marked required when reading.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyMenuItemClickedParams(
    @JsonProperty(required = true)
    val item: MenuBarItem
) {
    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
    companion object {
        fun fromJson(json: String): RPCNotifyMenuItemClickedParams {
            return mapper.readValue(json, object : TypeReference<RPCNotifyMenuItemClickedParams>() {})
        }
    }
}
