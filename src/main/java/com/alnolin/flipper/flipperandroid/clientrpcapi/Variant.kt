package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Both fields are required, so JSON missing either fails to deserialize.
 */
data class Variant(
    /**
     * True if the variant has documents
     */
    @JsonProperty(required = true)
    val hasDocuments: Boolean,

    /**
     * Ids of the units of this variant, serialized as "unitIds"
     */
    @JsonProperty(required = true, value = "unitIds")
    val unitIDS: List<String>
)
