/*
 * Lists the menu bar items as an enum, each carrying the wire string that fromValue maps back to
 * it.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

enum class MenuBarItem(val value: String) {
    CheckForUpdate("checkForUpdate"),
    Help("help"),
    MoveTo("moveTo"),
    NewProject("newProject"),
    OpenProject("openProject"),
    SaveAs("saveAs"),
    Settings("settings"),
    Share("share");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, such as "Help", throws
         * IllegalArgumentException.
         */
        fun fromValue(value: String): MenuBarItem = when (value) {
            "checkForUpdate" -> CheckForUpdate
            "help"           -> Help
            "moveTo"         -> MoveTo
            "newProject"     -> NewProject
            "openProject"    -> OpenProject
            "saveAs"         -> SaveAs
            "settings"       -> Settings
            "share"          -> Share
            else -> throw IllegalArgumentException()
        }
    }
}
