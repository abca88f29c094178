/*
 * Models each reply the server side can send for a client API call as a closed family of types.
 * Each type pairs one ClientAPIRequest tag with a payload of one specific params type. A subclass
 * accepts only its own params class in its constructor and passes a fixed tag to the base, so a
 * reply cannot be built with a tag and a payload that don't belong together. Reply handlers can
 * match exhaustively on the sealed subtypes, or read method and params from the base when they
 * only need to route or send them.
 */
package com.alnolin.flipper.flipperandroid.server

import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioCheckRecordingPermissionParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStartRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStartReportingLevelsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStopRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStopReportingLevelsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseConfigurationRequestParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentCancelDownloadResourcesParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentCleanTempParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentCodestackResponseParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentConfirmDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDeleteContentParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDeleteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentOpenExternalLinkParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentRestoreContentParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentWriteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentWriteTmpResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseDeviceSetOrientationParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseDisablePythonKeyboardParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseEnablePythonKeyboardParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseGamepadSubscribeParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubConnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubConnectionsValidateParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubDisconnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubFirmwareUpdatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubGetConnectionsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubSendParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubStartScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseHubStopScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMenuHideProjectItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMenuShowProjectItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMiscPingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMoveAppBackParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsDeleteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsMoveParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsRequestAllParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsRequestInitialProjectsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsSaveAsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsShareParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsShowOpenDialogParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponsePythonTriggerPasteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseRequestRatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseSettingsSaveParams

/**
 * Holds the tag and payload that all replies share. Both are read-only and set once at
 * construction. params is typed Any here, so code that works through the base type must check the
 * subclass or cast it to reach the typed payload.
 */
sealed class RPCResponse(
    val method: ClientAPIRequest,
    val params: Any
) {

    // Hub
    class HubSend(
        params: RPCResponseHubSendParams
    ) : RPCResponse(ClientAPIRequest.HubSend, params)

    /**
     * Reply to a scan start. Its tag is HubStartscan, with a lower-case s, and code comparing tags
     * must use that exact constant.
     */
    class HubStartScan(
        params: RPCResponseHubStartScanParams
    ) : RPCResponse(ClientAPIRequest.HubStartscan, params)

    /**
     * Pairs the scan stop reply with HubStopscan, mirroring the start reply above.
     */
    class HubStopScan(
        params: RPCResponseHubStopScanParams
    ) : RPCResponse(ClientAPIRequest.HubStopscan, params)

    /**
     * The tag here is HubConnections, not a name built from the class, so routing by method sees
     * HubConnections for this reply.
     */
    class HubGetConnections(
        params: RPCResponseHubGetConnectionsParams
    ) : RPCResponse(ClientAPIRequest.HubConnections, params)

    /**
     * Reply to a hub connect request, carrying the typed connect payload.
     */
    class HubConnect(
        params: RPCResponseHubConnectParams
    ) : RPCResponse(ClientAPIRequest.HubConnect, params)

    /**
     * Reply to a hub disconnect. Its payload type differs from the connect reply's, so the two
     * cannot be swapped when building a reply.
     */
    class HubDisconnect(
        params: RPCResponseHubDisconnectParams
    ) : RPCResponse(ClientAPIRequest.HubDisconnect, params)

    /**
     * The class name and the tag put their words in different orders: method reads
     * HubUpdatingFirmware for this reply.
     */
    class HubFirmwareUpdating(
        params: RPCResponseHubFirmwareUpdatingParams
    ) : RPCResponse(ClientAPIRequest.HubUpdatingFirmware, params)

    /**
     * Tagged HubConnectionsValidate, which is distinct from the HubConnections tag used by the
     * connection list reply above.
     */
    class HubConnectionsValidate(
        params: RPCResponseHubConnectionsValidateParams
    ) : RPCResponse(ClientAPIRequest.HubConnectionsValidate, params)

    // Audio
    class AudioStartRecording(
        params: RPCResponseAudioStartRecordingParams
    ) : RPCResponse(ClientAPIRequest.AudioStartrecording, params)

    /**
     * Stop counterpart to the recording start reply, tagged AudioStoprecording.
     */
    class AudioStopRecording(
        params: RPCResponseAudioStopRecordingParams
    ) : RPCResponse(ClientAPIRequest.AudioStoprecording, params)

    /**
     * Reply to starting audio level reports, tagged AudioStartreportinglevels.
     */
    class AudioStartReportingLevels(
        params: RPCResponseAudioStartReportingLevelsParams
    ) : RPCResponse(ClientAPIRequest.AudioStartreportinglevels, params)

    /**
     * Reply to stopping level reports. Its payload type is separate from the start reply's, so the
     * two are not interchangeable.
     */
    class AudioStopReportingLevels(
        params: RPCResponseAudioStopReportingLevelsParams
    ) : RPCResponse(ClientAPIRequest.AudioStopreportinglevels, params)

    /**
     * Reply to a recording permission check, tagged AudioCheckrecordingpermission.
     */
    class AudioCheckRecordingPermission(
        params: RPCResponseAudioCheckRecordingPermissionParams
    ) : RPCResponse(ClientAPIRequest.AudioCheckrecordingpermission, params)

    // Configuration
    class ConfigurationRequest(
        params: RPCResponseConfigurationRequestParams
    ) : RPCResponse(ClientAPIRequest.ConfigurationRequest, params)

    // Content
    class ContentDownloadResource(
        params: RPCResponseContentDownloadResourceParams
    ) : RPCResponse(ClientAPIRequest.ContentDownloadresource, params)

    /**
     * Reply to writing a temporary resource. ContentWriteResource below uses its own tag and
     * payload type, so the two writes stay distinct.
     */
    class ContentWriteTmpResource(
        params: RPCResponseContentWriteTmpResourceParams
    ) : RPCResponse(ClientAPIRequest.ContentWritetmpresource, params)

    /**
     * Reply to writing a resource, tagged ContentWriteresource.
     */
    class ContentWriteResource(
        params: RPCResponseContentWriteResourceParams
    ) : RPCResponse(ClientAPIRequest.ContentWriteresource, params)

    /**
     * Reply confirming a resource download, tagged ContentConfirmdownloadresource.
     */
    class ContentConfirmDownloadResource(
        params: RPCResponseContentConfirmDownloadResourceParams
    ) : RPCResponse(ClientAPIRequest.ContentConfirmdownloadresource, params)

    /**
     * The tag constant is ContentCancelsdownloadresources, and matching code must reference that
     * exact constant.
     */
    class ContentCancelDownloadResources(
        params: RPCResponseContentCancelDownloadResourcesParams
    ) : RPCResponse(ClientAPIRequest.ContentCancelsdownloadresources, params)

    /**
     * Reply to deleting one resource. ContentDeleteContent below uses a different tag and a
     * different payload.
     */
    class ContentDeleteResource(
        params: RPCResponseContentDeleteResourceParams
    ) : RPCResponse(ClientAPIRequest.ContentDeleteresource, params)

    /**
     * Reply to cleaning temporary content, tagged ContentCleantemp.
     */
    class ContentCleanTemp(
        params: RPCResponseContentCleanTempParams
    ) : RPCResponse(ClientAPIRequest.ContentCleantemp, params)

    /**
     * Reply to restoring content, tagged ContentRestorecontent.
     */
    class ContentRestoreContent(
        params: RPCResponseContentRestoreContentParams
    ) : RPCResponse(ClientAPIRequest.ContentRestorecontent, params)

    /**
     * Reply to deleting content, tagged ContentDeletecontent rather than the resource deletion
     * tag.
     */
    class ContentDeleteContent(
        params: RPCResponseContentDeleteContentParams
    ) : RPCResponse(ClientAPIRequest.ContentDeletecontent, params)

    /**
     * The tag is ContentOpenlink, which is shorter than the class name, so routing on method sees
     * ContentOpenlink.
     */
    class ContentOpenExternalLink(
        params: RPCResponseContentOpenExternalLinkParams
    ) : RPCResponse(ClientAPIRequest.ContentOpenlink, params)

    /**
     * Reply tagged ContentCodestackresponse, carrying its own payload type.
     */
    class ContentCodestackResponse(
        params: RPCResponseContentCodestackResponseParams
    ) : RPCResponse(ClientAPIRequest.ContentCodestackresponse, params)

    // Device
    class DeviceSetOrientation(
        params: RPCResponseDeviceSetOrientationParams
    ) : RPCResponse(ClientAPIRequest.DeviceSetorientation, params)

    // Menu
    class MenuShowProjectItems(
        params: RPCResponseMenuShowProjectItemsParams
    ) : RPCResponse(ClientAPIRequest.MenuShowProjectItems, params)

    /**
     * Hide counterpart to MenuShowProjectItems above, with its own tag and payload type.
     */
    class MenuHideProjectItems(
        params: RPCResponseMenuHideProjectItemsParams
    ) : RPCResponse(ClientAPIRequest.MenuHideProjectItems, params)

    // Misc
    class MiscPing(
        params: RPCResponseMiscPingParams
    ) : RPCResponse(ClientAPIRequest.Ping, params)

    /**
     * Grouped under Misc, the tag is MiscRequestrating even though the class name has no Misc
     * prefix, while the ping reply above uses the bare Ping tag.
     */
    class RequestRating(
        params: RPCResponseRequestRatingParams
    ) : RPCResponse(ClientAPIRequest.MiscRequestrating, params)

    /**
     * Tagged MiscMoveAppBack. As with RequestRating, the Misc prefix appears only on the tag.
     */
    class MoveAppBack(
        params: RPCResponseMoveAppBackParams
    ) : RPCResponse(ClientAPIRequest.MiscMoveAppBack, params)

    // Projects
    class ProjectsDelete(
        params: RPCResponseProjectsDeleteParams
    ) : RPCResponse(ClientAPIRequest.ProjectsDelete, params)

    /**
     * The tag is ProjectsList rather than a name built from RequestAll, so a reader of method sees
     * ProjectsList for this reply.
     */
    class ProjectsRequestAll(
        params: RPCResponseProjectsRequestAllParams
    ) : RPCResponse(ClientAPIRequest.ProjectsList, params)

    /**
     * Reply for the initial project set, tagged ProjectsInitialprojects.
     */
    class ProjectsRequestInitialProjects(
        params: RPCResponseProjectsRequestInitialProjectsParams
    ) : RPCResponse(ClientAPIRequest.ProjectsInitialprojects, params)

    /**
     * Reply to moving a project, tagged ProjectsMove.
     */
    class ProjectsMove(
        params: RPCResponseProjectsMoveParams
    ) : RPCResponse(ClientAPIRequest.ProjectsMove, params)

    /**
     * Reply to sharing a project, tagged ProjectsShare.
     */
    class ProjectsShare(
        params: RPCResponseProjectsShareParams
    ) : RPCResponse(ClientAPIRequest.ProjectsShare, params)

    /**
     * Reply to a save-as request, tagged ProjectsSaveAs.
     */
    class ProjectsSaveAs(
        params: RPCResponseProjectsSaveAsParams
    ) : RPCResponse(ClientAPIRequest.ProjectsSaveAs, params)

    /**
     * Reply to showing the open dialog, tagged ProjectsShowOpenDialog.
     */
    class ProjectsShowOpenDialog(
        params: RPCResponseProjectsShowOpenDialogParams
    ) : RPCResponse(ClientAPIRequest.ProjectsShowOpenDialog, params)

    // Python
    class EnablePythonKeyboard(
        params: RPCResponseEnablePythonKeyboardParams
    ) : RPCResponse(ClientAPIRequest.PythonEnablepythonkeyboard, params)

    /**
     * Disable counterpart to EnablePythonKeyboard above, tagged PythonDisablepythonkeyboard.
     */
    class DisablePythonKeyboard(
        params: RPCResponseDisablePythonKeyboardParams
    ) : RPCResponse(ClientAPIRequest.PythonDisablepythonkeyboard, params)

    /**
     * Reply tagged PythonTriggerpaste, carrying its own payload type.
     */
    class PythonTriggerPaste(
        params: RPCResponsePythonTriggerPasteParams
    ) : RPCResponse(ClientAPIRequest.PythonTriggerpaste, params)

    // Settings
    class SettingsSave(
        params: RPCResponseSettingsSaveParams
    ) : RPCResponse(ClientAPIRequest.SettingsSave, params)

    // Gamepad
    class GamepadSubscribe(
        params: RPCResponseGamepadSubscribeParams
    ) : RPCResponse(ClientAPIRequest.GamepadSubscribe, params)

}
