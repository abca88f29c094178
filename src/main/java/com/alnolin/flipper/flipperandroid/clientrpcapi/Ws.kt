package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Specify which port should be used for the web socket server
 */
data class Ws(
    @JsonProperty(required = true)
    val port: Double
)
