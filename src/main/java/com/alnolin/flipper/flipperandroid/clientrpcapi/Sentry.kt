/*
 * Groups optional per-platform settings; any platform absent from the JSON stays null.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

data class Sentry (
    val android: Android? = null,
    val ios: SentryIos? = null,
    val macos: SentryMacos? = null,
    val windows: SentryWindows? = null
)
