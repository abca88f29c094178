/*
 * Defines a closed set of notification types, each pairing one ClientAPINotification constant with
 * a params object of one matching type. The subclasses do nothing but fix the method and narrow
 * the constructor's params type. The base stores params as Any, so a consumer checks the subclass
 * or the method to know which payload it holds. Because the class is sealed, a when over
 * RPCNotification can cover every subclass without an else branch.
 */
package com.alnolin.flipper.flipperandroid.server

import com.google.gson.JsonObject
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPINotification
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyAudioLevelUpdateParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyContentCodeStackRequestParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyContentDeletedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyContentRestoredParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyGamepadConnectedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyGamepadDisconnectedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyGamepadSnapshotParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostKeyboardOverlayParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostLifecycleBackgroundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostLifecycleForegroundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubConnectedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubConnectingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubConnectionFailedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDeviceFoundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDidReceiveMessageParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubDisconnectedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHubScanningStoppedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyMenuItemClickedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyMenuNavigateHistoryParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyProjectMovedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyProjectsRequestOpenParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyPythonPasteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyPythonPressKeyboardButtonParams

/**
 * params is typed Any, so reading it through the base needs a cast. Only the subclass constructors
 * tie each payload type to its method.
 */
sealed class RPCNotification(val method: ClientAPINotification, val params: Any) {
    /**
     * Each Hub type passes its typed params through unchanged and fixes one Hub constant. Several
     * constants differ in casing from the class names, such as HubDevicefound and
     * HubConnectionfailed, so search for the constant as written.
     */
    class HubConnected(
        params: RPCNotifyHubConnectedParams
    ): RPCNotification(method = ClientAPINotification.HubConnected, params = params)

    class HubDisconnected(
        params: RPCNotifyHubDisconnectedParams
    ): RPCNotification(method = ClientAPINotification.HubDisconnected, params = params)

    /**
     * The method constant is spelled HubScanningstopped, with a lowercase s.
     */
    class HubScanningStopped(
        params: RPCNotifyHubScanningStoppedParams
    ): RPCNotification(method = ClientAPINotification.HubScanningstopped, params = params)

    class HubDeviceFound(
        params: RPCNotifyHubDeviceFoundParams
    ): RPCNotification(method = ClientAPINotification.HubDevicefound, params = params)

    class HubDidReceiveMessage(
        params: RPCNotifyHubDidReceiveMessageParams
    ): RPCNotification(method = ClientAPINotification.HubDidReceiveMessage, params = params)

    class HubConnectionFailed(
        params: RPCNotifyHubConnectionFailedParams
    ): RPCNotification(method = ClientAPINotification.HubConnectionfailed, params = params)

    class HubConnecting(
        params: RPCNotifyHubConnectingParams
    ): RPCNotification(method = ClientAPINotification.HubConnecting, params = params)
    /**
     * This maps to the constant AudioLevelupdate, whose casing differs from the class name.
     */
    class AudioLevelUpdate(
        params: RPCNotifyAudioLevelUpdateParams
    ): RPCNotification(method = ClientAPINotification.AudioLevelupdate, params = params)
    /**
     * Unlike its siblings, this type takes a raw Gson JsonObject rather than a params class. No
     * typed model checks its fields, and any object passed in is forwarded as params.
     */
    class ConfigurationChanged(
        params: JsonObject
    ): RPCNotification(method = ClientAPINotification.ConfigurationChanged, params = params)
    /**
     * ContentRestored and ContentDeleted map to constants with a doubled prefix,
     * ContentContentrestored and ContentContentdeleted.
     */
    class ContentRestored(
        params: RPCNotifyContentRestoredParams
    ): RPCNotification(method = ClientAPINotification.ContentContentrestored, params = params)

    /**
     * This maps to ContentCodestackrequest, which is lowercase after the first word.
     */
    class ContentCodeStackRequest(
        params: RPCNotifyContentCodeStackRequestParams
    ): RPCNotification(method = ClientAPINotification.ContentCodestackrequest, params = params)

    class ContentDeleted(
        params: RPCNotifyContentDeletedParams
    ): RPCNotification(method = ClientAPINotification.ContentContentdeleted, params = params)

    class MenuItemClicked(
        params: RPCNotifyMenuItemClickedParams
    ): RPCNotification(method = ClientAPINotification.MenuItemClicked, params = params)

    class MenuNavigateHistory(
        params: RPCNotifyMenuNavigateHistoryParams
    ): RPCNotification(method = ClientAPINotification.MenuNavigateHistory, params = params)

    /**
     * The class name speaks of a request to open, but the method it fixes is
     * ProjectsOpennotification. Keep both names in mind when tracing this notification.
     */
    class ProjectsRequestOpen(
        params: RPCNotifyProjectsRequestOpenParams
    ): RPCNotification(method = ClientAPINotification.ProjectsOpennotification, params = params)

    /**
     * The class is singular ProjectMoved, while the constant is plural ProjectsMoved.
     */
    class ProjectMoved(
        params: RPCNotifyProjectMovedParams
    ): RPCNotification(method = ClientAPINotification.ProjectsMoved, params = params)

    /**
     * This maps to PythonPresskeyboardbutton, which is lowercase after Python.
     */
    class PythonPressKeyboardButton(
        params: RPCNotifyPythonPressKeyboardButtonParams
    ): RPCNotification(method = ClientAPINotification.PythonPresskeyboardbutton, params = params)
    class PythonPaste(
        params: RPCNotifyPythonPasteParams
    ): RPCNotification(method = ClientAPINotification.PythonPaste, params = params)
    /**
     * Gamepad connection, snapshot and disconnection are three separate types with their own
     * params classes, not one type with a state field.
     */
    class GamepadConnected(
        params: RPCNotifyGamepadConnectedParams,
    ): RPCNotification(method = ClientAPINotification.GamepadConnected, params = params)

    class GamepadSnapshot(
        params: RPCNotifyGamepadSnapshotParams,
    ): RPCNotification(method = ClientAPINotification.GamepadSnapshot, params = params)

    class GamepadDisconnected(
        params: RPCNotifyGamepadDisconnectedParams,
    ): RPCNotification(method = ClientAPINotification.GamepadDisconnected, params = params)
    /**
     * Background and foreground are separate types, so a consumer tells them apart by type or
     * method rather than by a field in the payload.
     */
    class HostLifecycleBackground(
        params: RPCNotifyHostLifecycleBackgroundParams,
    ): RPCNotification(method = ClientAPINotification.HostLifecycleBackground, params = params)

    class HostLifecycleForeground(
        params: RPCNotifyHostLifecycleForegroundParams,
    ): RPCNotification(method = ClientAPINotification.HostLifecycleForeground, params = params)
    /**
     * Like the other Host types, this one forwards its own params class under a single fixed
     * constant.
     */
    class HostKeyboardOverlay(
        params: RPCNotifyHostKeyboardOverlayParams,
    ): RPCNotification(method = ClientAPINotification.HostKeyboardOverlay, params = params)
}
