/*
 * Defines the four accepted orientation strings, each enum constant carrying its wire string in
 * value.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

@Suppress("unused")
enum class DeviceOrientation(val value: String) {
    DeviceOrientationAny("any"),
    LandscapeLeft("landscapeLeft"),
    LandscapeRight("landscapeRight"),
    Portrait("portrait");

    companion object {
        /**
         * Looks up the constant by exact, case-sensitive match, so "Portrait" fails; any unlisted
         * string throws IllegalArgumentException without a message.
         */
        fun fromValue(value: String): DeviceOrientation = when (value) {
            "any"            -> DeviceOrientationAny
            "landscapeLeft"  -> LandscapeLeft
            "landscapeRight" -> LandscapeRight
            "portrait"       -> Portrait
            else             -> throw IllegalArgumentException()
        }
    }
}
