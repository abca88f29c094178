/*
 * Holds one file extension for a macOS file association.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class MacosFileAssociation (
    @JsonProperty(required = true)
    val ext: String
)
