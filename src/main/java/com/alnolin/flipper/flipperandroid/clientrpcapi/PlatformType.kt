/*
 * Lists platform types as an enum whose value field holds the wire string, and fromValue looks a
 * constant up by exact string match.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class PlatformType(val value: String) {
    Android("android"),
    Chrome("chrome"),
    Electron("electron"),
    /**
     * An empty string maps to this constant rather than raising an error.
     */
    Empty(""),
    Ios("ios"),
    Macos("macos"),
    Macosappstore("macosappstore"),
    Web("web"),
    Win10I("win10i"),
    Win10S("win10s");

    companion object {
        /**
         * Unlisted strings, including case variants like "Android", throw IllegalArgumentException
         * with no message.
         */
        fun fromValue(value: String): PlatformType = when (value) {
            "android"         -> Android
            "chrome"          -> Chrome
            "electron"        -> Electron
            ""                -> Empty
            "ios"             -> Ios
            "macos"           -> Macos
            "macosappstore"   -> Macosappstore
            "web"             -> Web
            "win10i"          -> Win10I
            "win10s"          -> Win10S
            else -> throw IllegalArgumentException()
        }
    }
}
