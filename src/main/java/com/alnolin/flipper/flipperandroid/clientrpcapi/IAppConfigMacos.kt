/*
 * Holds macOS app settings, a file association and a user-data folder prefix, both required JSON
 * keys.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class IAppConfigMacos (
    @JsonProperty("fileAssociation", required = true)
    val fileAssociation: MacosFileAssociation,

    @JsonProperty("userDataFolderPrefix", required = true)
    val userDataFolderPrefix: String
)
