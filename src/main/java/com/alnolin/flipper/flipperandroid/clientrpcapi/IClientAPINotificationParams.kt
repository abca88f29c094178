/*
 * Converts one JSON object, whose keys are notification paths, into a typed Kotlin value and back
 * again. Each key's payload is held either in its own params class or in a loose Map<String, Any>.
 * Writing goes through toJson and parsing goes through the companion's fromJson, and both use the
 * shared mapper. The JSON keys therefore come from the JsonProperty values, not from the Kotlin
 * property names.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Every property is required and non-null, so parsing fails whenever any key is absent. Keys are
 * matched exactly as spelled in each annotation, including whether they begin with a slash.
 */
data class IClientAPINotificationParams (
    @JsonProperty(required = true, value="/audio/levelupdate"                   ) val audioLevelupdate: RPCNotifyAudioLevelUpdateParams,
    @JsonProperty(required = true, value="/configuration/changed")                val configurationChanged: RPCNotifyConfigurationChangedParams,
    @JsonProperty(required = true, value="/content/codestackrequest")              val contentCodestackrequest: RPCNotifyContentCodeStackRequestParams,
    @JsonProperty(required = true, value="/content/contentdeleted")             val contentContentdeleted: Map<String, Any>,
    @JsonProperty(required = true, value="/content/contentrestored")             val contentContentrestored: Map<String, Any>,
    @JsonProperty(required = true, value="/hub/connected")                                val hubConnected: RPCNotifyHubConnectedParams,
    @JsonProperty(required = true, value="/hub/connecting")                       val hubConnecting: Map<String, Any>,
    @JsonProperty(required = true, value="/hub/connectionfailed")                   val hubConnectionfailed: Map<String, Any>,
    @JsonProperty(required = true, value="/hub/didReceiveMessage")                 val hubDidReceiveMessage: RPCNotifyHubDidReceiveMessageParams,
    @JsonProperty(required = true, value="/hub/disconnected")                   val hubDisconnected: RPCNotifyHubDisconnectedParams,
    @JsonProperty(required = true, value="/hub/scanningstopped")            val hubScanningstopped: RPCNotifyHubScanningStoppedParams,
    @JsonProperty(required = true, value="/menu/itemClicked")                   val menuItemClicked: RPCNotifyMenuItemClickedParams,
    @JsonProperty(required = true, value="/menu/navigateHistory")               val menuNavigateHistory: RPCNotifyMenuNavigateHistoryParams,
    @JsonProperty(required = true, value="/projects/moved")                 val projectsMoved: Map<String, Any>,
    @JsonProperty(required = true, value="/projects/opennotification")     val projectsOpennotification: RPCNotifyProjectsRequestOpenParams,
    @JsonProperty(required = true, value="/python/paste")                   val pythonPaste: RPCNotifyPythonPasteParams,
    @JsonProperty(required = true, value="/python/presskeyboardbutton")     val pythonPresskeyboardbutton: RPCNotifyPythonPressKeyboardButtonParams,
    @JsonProperty(required = true, value="gamepad/connected")                 val gamepadConnected: RPCNotifyGamepadConnectedParams,
    @JsonProperty(required = true, value="gamepad/disconnected")             val gamepadDisconnected: RPCNotifyGamepadDisconnectedParams,
    @JsonProperty(required = true, value="gamepad/snapshot")                val gamepadSnapshot: RPCNotifyGamepadSnapshotParams,
    @JsonProperty(required = true, value="host/keyboard/overlay")             val hostKeyboardOverlay: RPCNotifyHostKeyboardOverlayParams,
    @JsonProperty(required = true, value="host/lifecycle/background")         val hostLifecycleBackground: Map<String, Any>,
    @JsonProperty(required = true, value="host/lifecycle/foreground")         val hostLifecycleForeground: Map<String, Any>,
    @JsonProperty(required = true, value="hub/devicefound")                val hubDevicefound: RPCNotifyHubDeviceFoundParams,
) {

    // Writes every property under its annotated key. The Map-typed entries are written with
    // whatever entries their maps hold, and the typed entries follow their own classes' mappings.
    fun toJson() : String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        fun fromJson(json : String) : IClientAPINotificationParams {
            // The Kotlin module's readValue extension takes the target type from this function's
            // declared return type, so no class token is passed.
            return mapper.readValue(json)
        }
    }
}
