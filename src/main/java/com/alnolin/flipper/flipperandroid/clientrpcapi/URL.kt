/*
 * Pairs two required string values, cn and global, which are both needed when binding from JSON.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class URL (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val cn: String,
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val global: String
)
