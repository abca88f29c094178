/*
 * Lists project folder states with their wire strings, and fromValue maps "needsMigration" to
 * NeedsMigration and throws IllegalArgumentException for any unlisted string.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class ProjectFolderStatus(val value: String) {
    Missing("missing"),
    NeedsMigration("needsMigration"),
    Ok("ok");

    companion object {
        fun fromValue(value: String): ProjectFolderStatus = when (value) {
            "missing"        -> Missing
            "needsMigration" -> NeedsMigration
            "ok"             -> Ok
            else -> throw IllegalArgumentException()
        }
    }
}
