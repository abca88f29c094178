/*
 * Lists the notification routes as enum constants, each bound to its path string in value.
 * fromValue turns a path back into its constant by exact, case-sensitive string comparison, so the
 * constants and the branches must stay in step. A constant added without a matching branch cannot
 * be parsed, and an unknown path throws IllegalArgumentException with no message.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

/**
 * value holds the path string that fromValue parses back; constant names play no part in matching.
 */
enum class ClientAPINotification(val value: String) {
    AudioLevelupdate("/audio/levelupdate"),
    ConfigurationChanged("/configuration/changed"),
    ContentCodestackrequest("/content/codestackrequest"),
    ContentContentdeleted("/content/contentdeleted"),
    ContentContentrestored("/content/contentrestored"),
    /**
     * This and the next five values have no leading slash, unlike most routes; because matching is
     * exact, "/gamepad/connected" would not resolve.
     */
    GamepadConnected("gamepad/connected"),
    GamepadDisconnected("gamepad/disconnected"),
    GamepadSnapshot("gamepad/snapshot"),
    HostKeyboardOverlay("host/keyboard/overlay"),
    HostLifecycleBackground("host/lifecycle/background"),
    HostLifecycleForeground("host/lifecycle/foreground"),
    HubConnected("/hub/connected"),
    HubConnecting("/hub/connecting"),
    HubConnectionfailed("/hub/connectionfailed"),
    /**
     * Also written without a leading slash, unlike its hub neighbours.
     */
    HubDevicefound("hub/devicefound"),
    HubDidReceiveMessage("/hub/didReceiveMessage"),
    HubDisconnected("/hub/disconnected"),
    HubScanningstopped("/hub/scanningstopped"),
    MenuItemClicked("/menu/itemClicked"),
    MenuNavigateHistory("/menu/navigateHistory"),
    ProjectsMoved("/projects/moved"),
    ProjectsOpennotification("/projects/opennotification"),
    PythonPaste("/python/paste"),
    PythonPresskeyboardbutton("/python/presskeyboardbutton");

    companion object {
        /**
         * Looks up by path, not by constant name as Enum.valueOf would; for example
         * "/hub/connected" gives HubConnected, while "/Hub/connected" or "hub/connected" throws.
         */
        fun fromValue(value: String): ClientAPINotification = when (value) {
            "/audio/levelupdate"             -> AudioLevelupdate
            "/configuration/changed"         -> ConfigurationChanged
            "/content/codestackrequest"      -> ContentCodestackrequest
            "/content/contentdeleted"        -> ContentContentdeleted
            "/content/contentrestored"       -> ContentContentrestored
            "gamepad/connected"              -> GamepadConnected
            "gamepad/disconnected"           -> GamepadDisconnected
            "gamepad/snapshot"               -> GamepadSnapshot
            "host/keyboard/overlay"          -> HostKeyboardOverlay
            "host/lifecycle/background"      -> HostLifecycleBackground
            "host/lifecycle/foreground"      -> HostLifecycleForeground
            "/hub/connected"                 -> HubConnected
            "/hub/connecting"                -> HubConnecting
            "/hub/connectionfailed"          -> HubConnectionfailed
            "hub/devicefound"                -> HubDevicefound
            "/hub/didReceiveMessage"         -> HubDidReceiveMessage
            "/hub/disconnected"              -> HubDisconnected
            "/hub/scanningstopped"           -> HubScanningstopped
            "/menu/itemClicked"              -> MenuItemClicked
            "/menu/navigateHistory"          -> MenuNavigateHistory
            "/projects/moved"                -> ProjectsMoved
            "/projects/opennotification"     -> ProjectsOpennotification
            "/python/paste"                  -> PythonPaste
            "/python/presskeyboardbutton"    -> PythonPresskeyboardbutton
            else                             -> throw IllegalArgumentException()
        }
    }
}
