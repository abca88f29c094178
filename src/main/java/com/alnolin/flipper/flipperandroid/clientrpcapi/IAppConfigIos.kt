/*
 * Holds the iOS settings of the app config: only fileAssociation is required, and the four display
 * options stay null when absent.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty

data class IAppConfigIos (
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val fileAssociation: IosFileAssociation,

    val interfaceStyle: String? = null,

    val respectSafeArea: Boolean? = null,

    val statusBarHidden: Boolean? = null,

    val statusBarStyle: String? = null
)
