/*
 * Ties four folder names to constants; value gives the string for a constant, and fromValue turns
 * a string back into one.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class DeviceSystemFolder(val value: String) {
    Desktop("desktop"),
    Documents("documents"),
    Home("home"),
    SandboxDocuments("sandboxDocuments");

    companion object {
        /**
         * Only exact matches succeed, for example "sandboxDocuments" gives SandboxDocuments;
         * anything else throws IllegalArgumentException.
         */
        fun fromValue(value: String): DeviceSystemFolder = when (value) {
            "desktop"          -> Desktop
            "documents"        -> Documents
            "home"             -> Home
            "sandboxDocuments" -> SandboxDocuments
            else               -> throw IllegalArgumentException()
        }
    }
}
