/*
 * Holds a single dsn string, marked required on both getter and field.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class SentryIos (
    @get:JsonProperty(required = true) @field:JsonProperty(required = true) val dsn: String
)
