/*
 * Carries two heights, one for the on-screen keyboard and one for the web view, and converts them
 * to and from JSON through the package-level mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

data class RPCNotifyHostKeyboardOverlayParams(
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val keyboardHeight: Double,
    @get:JsonProperty(required = true)
    @field:JsonProperty(required = true)
    val webViewHeight: Double
) {
    companion object {
        fun fromJson(json: String): RPCNotifyHostKeyboardOverlayParams {
            return mapper.readValue(
                json,
                object : TypeReference<RPCNotifyHostKeyboardOverlayParams>() {})
        }
    }

    fun toJson(): String {
        return mapper.writeValueAsString(this)
    }
}
