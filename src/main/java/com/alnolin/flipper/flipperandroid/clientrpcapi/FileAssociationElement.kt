/*
 * Models one JSON object describing a file association, with four string properties: description,
 * ext, name and role.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * All four keys are marked required and typed as non-null String, and each carries the same JSON
 * name on getter and field.
 */
data class FileAssociationElement (
    @get:JsonProperty("description", required = true) @field:JsonProperty("description", required = true)
    val description: String,

    @get:JsonProperty("ext", required = true) @field:JsonProperty("ext", required = true)
    val ext: String,

    @get:JsonProperty("name", required = true) @field:JsonProperty("name", required = true)
    val name: String,

    @get:JsonProperty("role", required = true) @field:JsonProperty("role", required = true)
    val role: String
)
