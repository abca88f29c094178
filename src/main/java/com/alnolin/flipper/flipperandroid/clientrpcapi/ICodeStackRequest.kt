/*
 * Carries a code stack request made of codestack, id and language strings, converted to and from
 * JSON through mapper.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class ICodeStackRequest (
    @JsonProperty(required = true)
    val codestack: String,

    @JsonProperty(required = true)
    val id: String,

    @JsonProperty(required = true)
    val language: String
) {
    /**
     * Writes the three fields under their Kotlin names, since no key renames are declared.
     */
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        fun fromJson(json: String) = mapper.readValue<ICodeStackRequest>(json)
    }
}
