/*
 * Enumerates the request routes, each constant carrying its path in value, mostly in an
 * /area/action form. fromValue maps a path string back to its constant with a when over exact
 * literals that repeats every value. Adding, renaming or removing a route therefore means editing
 * both the constant and its branch. Any string not listed throws IllegalArgumentException without
 * a message, including one that differs only in case or in a leading or trailing slash. Callers
 * that may meet unknown routes need to catch it.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

/**
 * value is the path form; name gives the Kotlin identifier, which is always a different string
 * because every value contains a slash, so only value round-trips through fromValue.
 */
enum class ClientAPIRequest(val value: String) {
    AudioCheckrecordingpermission("/audio/checkrecordingpermission"),
    AudioStartrecording("/audio/startrecording"),
    AudioStartreportinglevels("/audio/startreportinglevels"),
    AudioStoprecording("/audio/stoprecording"),
    AudioStopreportinglevels("/audio/stopreportinglevels"),
    ConfigurationRequest("/configuration/request"),
    /**
     * The path spells cancels with a trailing s, and fromValue matches that spelling exactly.
     */
    ContentCancelsdownloadresources("/content/cancelsdownloadresources"),
    ContentCleantemp("/content/cleantemp"),
    ContentCodestackresponse("/content/codestackresponse"),
    ContentConfirmdownloadresource("/content/confirmdownloadresource"),
    ContentDeletecontent("/content/deletecontent"),
    ContentDeleteresource("/content/deleteresource"),
    ContentDownloadresource("/content/downloadresource"),
    ContentOpenlink("/content/openlink"),
    ContentRestorecontent("/content/restorecontent"),
    ContentWriteresource("/content/writeresource"),
    ContentWritetmpresource("/content/writetmpresource"),
    /**
     * This and the next two paths have no leading slash, unlike the other routes, and must appear
     * exactly so to resolve.
     */
    DeviceSelectFolder("device/selectFolder"),
    DeviceSetorientation("device/setorientation"),
    GamepadSubscribe("gamepad/subscribe"),
    HubConnect("/hub/connect"),
    /**
     * Exact matching keeps this apart from /hub/connections/validate below; no prefix matching is
     * done.
     */
    HubConnections("/hub/connections"),
    HubConnectionsValidate("/hub/connections/validate"),
    HubDisconnect("/hub/disconnect"),
    HubSend("/hub/send"),
    HubStartscan("/hub/startscan"),
    HubStopscan("/hub/stopscan"),
    /**
     * Several paths, like this one, use camel case while most are lower case; comparison is
     * case-sensitive, so /hub/updatingfirmware would throw.
     */
    HubUpdatingFirmware("/hub/updatingFirmware"),
    MenuDisableInitialItems("/menu/disableInitialItems"),
    MenuEnableInitialItems("/menu/enableInitialItems"),
    MenuHideProjectItems("/menu/hideProjectItems"),
    MenuShowProjectItems("/menu/showProjectItems"),
    MiscMoveAppBack("/misc/moveAppBack"),
    MiscRequestrating("/misc/requestrating"),
    /**
     * The only single-segment path in this enum.
     */
    Ping("/ping"),
    ProjectsChangeProjectFolder("/projects/changeProjectFolder"),
    ProjectsDelete("/projects/delete"),
    ProjectsInitialprojects("/projects/initialprojects"),
    ProjectsList("/projects/list"),
    ProjectsMove("/projects/move"),
    ProjectsSaveAs("/projects/saveAs"),
    ProjectsShare("/projects/share"),
    ProjectsShowOpenDialog("/projects/showOpenDialog"),
    PythonDisablepythonkeyboard("/python/disablepythonkeyboard"),
    PythonEnablepythonkeyboard("/python/enablepythonkeyboard"),
    PythonTriggerpaste("/python/triggerpaste"),
    /**
     * The semicolon ends the constant list so the companion object can follow.
     */
    SettingsSave("/settings/save");

    /**
     * A companion lets lookup be called on the type, as ClientAPIRequest.fromValue(path), without
     * an instance.
     */
    companion object {
        /**
         * Returns the constant whose value equals the argument; for example "/projects/list" gives
         * ProjectsList and "/projects/List" throws IllegalArgumentException. No trimming or
         * normalising is applied first.
         */
        fun fromValue(value: String): ClientAPIRequest = when (value) {
            "/audio/checkrecordingpermission"  -> AudioCheckrecordingpermission
            "/audio/startrecording"            -> AudioStartrecording
            "/audio/startreportinglevels"      -> AudioStartreportinglevels
            "/audio/stoprecording"             -> AudioStoprecording
            "/audio/stopreportinglevels"       -> AudioStopreportinglevels
            "/configuration/request"           -> ConfigurationRequest
            "/content/cancelsdownloadresources" -> ContentCancelsdownloadresources
            "/content/cleantemp"               -> ContentCleantemp
            "/content/codestackresponse"       -> ContentCodestackresponse
            "/content/confirmdownloadresource" -> ContentConfirmdownloadresource
            "/content/deletecontent"           -> ContentDeletecontent
            "/content/deleteresource"          -> ContentDeleteresource
            "/content/downloadresource"        -> ContentDownloadresource
            "/content/openlink"                -> ContentOpenlink
            "/content/restorecontent"          -> ContentRestorecontent
            "/content/writeresource"           -> ContentWriteresource
            "/content/writetmpresource"        -> ContentWritetmpresource
            "device/selectFolder"              -> DeviceSelectFolder
            "device/setorientation"            -> DeviceSetorientation
            "gamepad/subscribe"                -> GamepadSubscribe
            "/hub/connect"                     -> HubConnect
            "/hub/connections"                 -> HubConnections
            "/hub/connections/validate"        -> HubConnectionsValidate
            "/hub/disconnect"                  -> HubDisconnect
            "/hub/send"                        -> HubSend
            "/hub/startscan"                   -> HubStartscan
            "/hub/stopscan"                    -> HubStopscan
            "/hub/updatingFirmware"            -> HubUpdatingFirmware
            "/menu/disableInitialItems"        -> MenuDisableInitialItems
            "/menu/enableInitialItems"         -> MenuEnableInitialItems
            "/menu/hideProjectItems"           -> MenuHideProjectItems
            "/menu/showProjectItems"           -> MenuShowProjectItems
            "/misc/moveAppBack"                -> MiscMoveAppBack
            "/misc/requestrating"              -> MiscRequestrating
            "/ping"                            -> Ping
            "/projects/changeProjectFolder"    -> ProjectsChangeProjectFolder
            "/projects/delete"                 -> ProjectsDelete
            "/projects/initialprojects"        -> ProjectsInitialprojects
            "/projects/list"                   -> ProjectsList
            "/projects/move"                   -> ProjectsMove
            "/projects/saveAs"                 -> ProjectsSaveAs
            "/projects/share"                  -> ProjectsShare
            "/projects/showOpenDialog"         -> ProjectsShowOpenDialog
            "/python/disablepythonkeyboard"    -> PythonDisablepythonkeyboard
            "/python/enablepythonkeyboard"     -> PythonEnablepythonkeyboard
            "/python/triggerpaste"             -> PythonTriggerpaste
            "/settings/save"                   -> SettingsSave
            else                               -> throw IllegalArgumentException()
        }
    }
}
