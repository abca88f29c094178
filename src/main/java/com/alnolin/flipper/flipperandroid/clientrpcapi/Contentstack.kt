/*
 * Models a JSON object with three required keys, aws, url and variants, each bound to a typed
 * property for Jackson reading and writing.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Each key is annotated on both getter and field, so writing and reading use the same JSON name;
 * variants maps string keys to Variant values.
 */
data class Contentstack (
    @get:JsonProperty("aws", required = true) @field:JsonProperty("aws", required = true)
    val aws: Aws,

    @get:JsonProperty("url", required = true) @field:JsonProperty("url", required = true)
    val url: URL,

    @get:JsonProperty("variants", required = true) @field:JsonProperty("variants", required = true)
    val variants: Map<String, Variant>
)
