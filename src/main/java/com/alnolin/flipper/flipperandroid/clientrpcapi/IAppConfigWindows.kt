/*
 * Holds Windows app settings; contentBaseFolder is optional and defaults to null.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

data class IAppConfigWindows (
    val contentBaseFolder: String? = null
)
