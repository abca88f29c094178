/*
 * Maps the strings "0" and "1" to enum constants; fromValue throws IllegalArgumentException for
 * any other string.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class SentryEnabled(val value: String) {
    The0("0"),
    The1("1");

    companion object {
        fun fromValue(value: String) = when (value) {
            "0" -> The0
            "1" -> The1
            else -> throw IllegalArgumentException()
        }
    }
}
