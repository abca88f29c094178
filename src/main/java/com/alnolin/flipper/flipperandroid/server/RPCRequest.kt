/*
 * Turns an incoming JSON-RPC 2.0 request into a typed request object that pairs a ClientAPIRequest
 * value with a matching, already deserialized parameter object. fromJSONRPC2Request pulls the
 * "values" entry out of the request's named params as a JSON string and resolves the method name
 * to a ClientAPIRequest. It then picks the parameter class for that method and wraps the parsed
 * parameters in the matching subclass. The shared Jackson mapper is reconfigured on every call to
 * reject unknown properties before any parsing happens, and that setting stays on it for every
 * later user of the mapper. Each subclass fixes its own method value, so code receiving an
 * RPCRequest can branch on either the subclass or the method field.
 */
package com.alnolin.flipper.flipperandroid.server

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestAudioCheckRecordingPermissionParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestAudioStartRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestAudioStartReportingLevelsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestAudioStopRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestAudioStopReportingLevelsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestConfigurationRequestParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentCancelDownloadResourcesParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentCleanTempParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentCodestackResponseParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentConfirmDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentDeleteContentParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentDeleteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentOpenExternalLinkParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentRestoreContentParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentWriteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentWriteTmpResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestDeviceSelectFolderParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestDeviceSetOrientationParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestDisablePythonKeyboardParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestEnablePythonKeyboardParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestGamepadSubscribeParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubConnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubConnectionsValidateParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubDisconnectParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubFirmwareUpdatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubGetConnectionsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubSendParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStartScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestHubStopScanParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMenuDisableInitialItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMenuEnableInitialItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMenuHideProjectItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMenuShowProjectItemsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMiscPingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestMoveAppBackParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsChangeProjectFolderParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsDeleteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsMoveParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsRequestAllParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsRequestInitialProjectsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsSaveAsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsShareParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsShowOpenDialogParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestPythonTriggerPasteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestRequestRatingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestSettingsSaveParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.mapper
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request

/**
 * Sealed base for every parsed request: method identifies the call and params holds the parsed
 * parameter object. params is typed Any here even though each subclass constructor accepts only
 * one parameter class, so a consumer reading params through the base type must cast it to the
 * class that matches method. Because the class is sealed, all subtypes are listed in this file, so
 * a when over RPCRequest can be exhaustive without an else branch.
 */
sealed class RPCRequest constructor(val method: ClientAPIRequest, val params: Any) {
    /**
     * Holds the only factory shown for RPCRequest; each subclass can also be built directly when
     * its parameter object already exists.
     */
    companion object {
        /**
         * Declared so Java callers see the checked exception that Jackson's readValue can raise:
         * malformed JSON in the body, a missing or mistyped field the parameter class cannot
         * accept, or an unknown property now that FAIL_ON_UNKNOWN_PROPERTIES is on. Nothing here
         * catches it, so the caller must turn it into an error reply.
         */
        @Throws(JsonProcessingException::class)
        fun fromJSONRPC2Request(request: JSONRPC2Request): RPCRequest {
            // May be null, for example when the request carries no params or carries positional
            // ones; each step below handles that by falling back to an empty JSON object.
            val namedParams = request.namedParams
            // Only the "values" entry is read; any other named params are ignored. The body is its
            // string form when present, otherwise "{}". Example: named params with no "values" key
            // give body "{}", so the parameter class is read from an empty object, which succeeds
            // only if that class needs no fields.
            val body: String = namedParams?.let {
                it.get("values")?.let {
                    it.toString() ?: "{}"
                } ?: "{}"
            } ?: "{}"
            // The method string is resolved before the body is parsed, so the target parameter
            // class is known first. This line does not read the body, so a request whose
            // parameters will fail to parse still resolves its method here.
            val method = ClientAPIRequest.fromValue(request.method)
            // Params with unknown fields are rejected.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
            // The when is used as an expression with no else, so it must cover every
            // ClientAPIRequest value; adding a value to that type without a branch here will not
            // compile. Each branch parses the same body string, so the method alone decides which
            // parameter class, and therefore which required and allowed fields, applies.
            return when (method) {
                // The pattern for every branch: the enum value chosen here must match the one the
                // subclass passes to the base constructor, or method and params would describe
                // different calls.
                ClientAPIRequest.HubSend -> HubSend(mapper.readValue(body, RPCRequestHubSendParams::class.java))
                ClientAPIRequest.HubStartscan -> HubStartScan(mapper.readValue(body, RPCRequestHubStartScanParams::class.java))
                ClientAPIRequest.HubStopscan -> HubStopScan(mapper.readValue(body, RPCRequestHubStopScanParams::class.java))
                // The enum name and the subclass name differ here, HubConnections versus
                // HubGetConnections; the pairing in this branch and in the subclass constructor
                // below is what ties them together.
                ClientAPIRequest.HubConnections -> HubGetConnections(mapper.readValue(body, RPCRequestHubGetConnectionsParams::class.java))
                ClientAPIRequest.HubConnect -> HubConnect(mapper.readValue(body, RPCRequestHubConnectParams::class.java))
                ClientAPIRequest.HubDisconnect -> HubDisconnect(mapper.readValue(body, RPCRequestHubDisconnectParams::class.java))
                // Another pair whose names do not line up: HubUpdatingFirmware maps to
                // HubFirmwareUpdating and its parameter class.
                ClientAPIRequest.HubUpdatingFirmware -> HubFirmwareUpdating(mapper.readValue(body, RPCRequestHubFirmwareUpdatingParams::class.java))
                ClientAPIRequest.HubConnectionsValidate -> HubConnectionsValidate(mapper.readValue(body, RPCRequestHubConnectionsValidateParams::class.java))
                // The audio branches follow the same one-to-one mapping; each parses the body with
                // its own parameter class, so fields valid for one audio call can be rejected as
                // unknown by another.
                ClientAPIRequest.AudioStartrecording -> AudioStartRecording(mapper.readValue(body, RPCRequestAudioStartRecordingParams::class.java))
                ClientAPIRequest.AudioStoprecording -> AudioStopRecording(mapper.readValue(body, RPCRequestAudioStopRecordingParams::class.java))
                ClientAPIRequest.AudioStartreportinglevels -> AudioStartReportingLevels(mapper.readValue(body, RPCRequestAudioStartReportingLevelsParams::class.java))
                ClientAPIRequest.AudioStopreportinglevels -> AudioStopReportingLevels(mapper.readValue(body, RPCRequestAudioStopReportingLevelsParams::class.java))
                ClientAPIRequest.AudioCheckrecordingpermission -> AudioCheckRecordingPermission(mapper.readValue(body, RPCRequestAudioCheckRecordingPermissionParams::class.java))
                ClientAPIRequest.ConfigurationRequest -> ConfigurationRequest(mapper.readValue(body, RPCRequestConfigurationRequestParams::class.java))
                ClientAPIRequest.ContentDownloadresource -> ContentDownloadResource(mapper.readValue(body, RPCRequestContentDownloadResourceParams::class.java))
                ClientAPIRequest.ContentWritetmpresource -> ContentWriteTmpResource(mapper.readValue(body, RPCRequestContentWriteTmpResourceParams::class.java))
                ClientAPIRequest.ContentWriteresource -> ContentWriteResource(mapper.readValue(body, RPCRequestContentWriteResourceParams::class.java))
                ClientAPIRequest.ContentConfirmdownloadresource -> ContentConfirmDownloadResource(mapper.readValue(body, RPCRequestContentConfirmDownloadResourceParams::class.java))
                // ContentCancelsdownloadresources maps to ContentCancelDownloadResources; the
                // spelling differs between the enum value and the subclass.
                ClientAPIRequest.ContentCancelsdownloadresources -> ContentCancelDownloadResources(mapper.readValue(body, RPCRequestContentCancelDownloadResourcesParams::class.java))
                ClientAPIRequest.ContentDeleteresource -> ContentDeleteResource(mapper.readValue(body, RPCRequestContentDeleteResourceParams::class.java))
                ClientAPIRequest.ContentCleantemp -> ContentCleanTemp(mapper.readValue(body, RPCRequestContentCleanTempParams::class.java))
                ClientAPIRequest.ContentRestorecontent -> ContentRestoreContent(mapper.readValue(body, RPCRequestContentRestoreContentParams::class.java))
                ClientAPIRequest.ContentDeletecontent -> ContentDeleteContent(mapper.readValue(body, RPCRequestContentDeleteContentParams::class.java))
                // ContentOpenlink is paired with ContentOpenExternalLink and its parameter class.
                ClientAPIRequest.ContentOpenlink -> ContentOpenExternalLink(mapper.readValue(body, RPCRequestContentOpenExternalLinkParams::class.java))
                ClientAPIRequest.ContentCodestackresponse -> ContentCodestackResponse(mapper.readValue(body, RPCRequestContentCodestackResponseParams::class.java))
                ClientAPIRequest.DeviceSetorientation -> DeviceSetOrientation(mapper.readValue(body, RPCRequestDeviceSetOrientationParams::class.java))
                ClientAPIRequest.DeviceSelectFolder -> DeviceSelectFolder(mapper.readValue(body, RPCRequestDeviceSelectFolderParams::class.java))
                ClientAPIRequest.MenuShowProjectItems -> MenuShowProjectItems(mapper.readValue(body, RPCRequestMenuShowProjectItemsParams::class.java))
                ClientAPIRequest.MenuHideProjectItems -> MenuHideProjectItems(mapper.readValue(body, RPCRequestMenuHideProjectItemsParams::class.java))
                ClientAPIRequest.MenuEnableInitialItems -> MenuEnableInitialItems(mapper.readValue(body, RPCRequestMenuEnableInitialItemsParams::class.java))
                ClientAPIRequest.MenuDisableInitialItems -> MenuDisableInitialItems(mapper.readValue(body, RPCRequestMenuDisableInitialItemsParams::class.java))
                // The plain Ping value maps to the MiscPing subclass even though its neighbours
                // use a Misc prefix on the enum side.
                ClientAPIRequest.Ping -> MiscPing(mapper.readValue(body, RPCRequestMiscPingParams::class.java))
                ClientAPIRequest.MiscRequestrating -> RequestRating(mapper.readValue(body, RPCRequestRequestRatingParams::class.java))
                ClientAPIRequest.MiscMoveAppBack -> MoveAppBack(mapper.readValue(body, RPCRequestMoveAppBackParams::class.java))
                ClientAPIRequest.ProjectsDelete -> ProjectsDelete(mapper.readValue(body, RPCRequestProjectsDeleteParams::class.java))
                // ProjectsList maps to ProjectsRequestAll, and ProjectsInitialprojects on the next
                // line maps to ProjectsRequestInitialProjects.
                ClientAPIRequest.ProjectsList -> ProjectsRequestAll(mapper.readValue(body, RPCRequestProjectsRequestAllParams::class.java))
                ClientAPIRequest.ProjectsInitialprojects -> ProjectsRequestInitialProjects(mapper.readValue(body, RPCRequestProjectsRequestInitialProjectsParams::class.java))
                ClientAPIRequest.ProjectsMove -> ProjectsMove(mapper.readValue(body, RPCRequestProjectsMoveParams::class.java))
                ClientAPIRequest.ProjectsShare -> ProjectsShare(mapper.readValue(body, RPCRequestProjectsShareParams::class.java))
                ClientAPIRequest.ProjectsSaveAs -> ProjectsSaveAs(mapper.readValue(body, RPCRequestProjectsSaveAsParams::class.java))
                ClientAPIRequest.ProjectsShowOpenDialog -> ProjectsShowOpenDialog(mapper.readValue(body, RPCRequestProjectsShowOpenDialogParams::class.java))
                ClientAPIRequest.ProjectsChangeProjectFolder -> ProjectsChangeProjectFolder(mapper.readValue(body, RPCRequestProjectsChangeProjectFolderParams::class.java))
                // The Python keyboard branches drop the Python prefix on the subclass side, so
                // EnablePythonKeyboard and DisablePythonKeyboard are the types to match on.
                ClientAPIRequest.PythonEnablepythonkeyboard -> EnablePythonKeyboard(mapper.readValue(body, RPCRequestEnablePythonKeyboardParams::class.java))
                ClientAPIRequest.PythonDisablepythonkeyboard -> DisablePythonKeyboard(mapper.readValue(body, RPCRequestDisablePythonKeyboardParams::class.java))
                ClientAPIRequest.PythonTriggerpaste -> PythonTriggerPaste(mapper.readValue(body, RPCRequestPythonTriggerPasteParams::class.java))
                ClientAPIRequest.SettingsSave -> SettingsSave(mapper.readValue(body, RPCRequestSettingsSaveParams::class.java))
                // Last branch. A new method needs a branch here, a subclass below and an import
                // for its parameter class.
                ClientAPIRequest.GamepadSubscribe -> GamepadSubscribe(mapper.readValue(body, RPCRequestGamepadSubscribeParams::class.java))
            }
        }
    }

    /**
     * Each subclass accepts only its own parameter class and passes a fixed method value up.
     * Example: HubSend built from a parsed RPCRequestHubSendParams has method
     * ClientAPIRequest.HubSend and params holding that same object, typed Any.
     */
    class HubSend(params: RPCRequestHubSendParams) : RPCRequest(ClientAPIRequest.HubSend, params)
    class HubStartScan(params: RPCRequestHubStartScanParams) : RPCRequest(ClientAPIRequest.HubStartscan, params)
    class HubStopScan(params: RPCRequestHubStopScanParams) : RPCRequest(ClientAPIRequest.HubStopscan, params)
    /**
     * Passes ClientAPIRequest.HubConnections, the same value the factory matches for this
     * subclass.
     */
    class HubGetConnections(params: RPCRequestHubGetConnectionsParams) : RPCRequest(ClientAPIRequest.HubConnections, params)
    class HubConnect(params: RPCRequestHubConnectParams) : RPCRequest(ClientAPIRequest.HubConnect, params)
    class HubDisconnect(params: RPCRequestHubDisconnectParams) : RPCRequest(ClientAPIRequest.HubDisconnect, params)
    /**
     * Passes HubUpdatingFirmware, matching the factory branch that builds this subclass.
     */
    class HubFirmwareUpdating(params: RPCRequestHubFirmwareUpdatingParams) : RPCRequest(ClientAPIRequest.HubUpdatingFirmware, params)
    class HubConnectionsValidate(params: RPCRequestHubConnectionsValidateParams) : RPCRequest(ClientAPIRequest.HubConnectionsValidate, params)
    class AudioStartRecording(params: RPCRequestAudioStartRecordingParams) : RPCRequest(ClientAPIRequest.AudioStartrecording, params)
    class AudioStopRecording(params: RPCRequestAudioStopRecordingParams) : RPCRequest(ClientAPIRequest.AudioStoprecording, params)
    class AudioStartReportingLevels(params: RPCRequestAudioStartReportingLevelsParams) : RPCRequest(ClientAPIRequest.AudioStartreportinglevels, params)
    class AudioStopReportingLevels(params: RPCRequestAudioStopReportingLevelsParams) : RPCRequest(ClientAPIRequest.AudioStopreportinglevels, params)
    class AudioCheckRecordingPermission(params: RPCRequestAudioCheckRecordingPermissionParams) : RPCRequest(ClientAPIRequest.AudioCheckrecordingpermission, params)
    /**
     * The subclass name matches the enum value exactly, so a when over RPCRequest and a when over
     * method both refer to ConfigurationRequest.
     */
    class ConfigurationRequest(params: RPCRequestConfigurationRequestParams) : RPCRequest(ClientAPIRequest.ConfigurationRequest, params)
    class ContentDownloadResource(params: RPCRequestContentDownloadResourceParams) : RPCRequest(ClientAPIRequest.ContentDownloadresource, params)
    class ContentWriteTmpResource(params: RPCRequestContentWriteTmpResourceParams) : RPCRequest(ClientAPIRequest.ContentWritetmpresource, params)
    class ContentWriteResource(params: RPCRequestContentWriteResourceParams) : RPCRequest(ClientAPIRequest.ContentWriteresource, params)
    class ContentConfirmDownloadResource(params: RPCRequestContentConfirmDownloadResourceParams) : RPCRequest(ClientAPIRequest.ContentConfirmdownloadresource, params)
    /**
     * Passes ContentCancelsdownloadresources, keeping method consistent with the factory branch
     * that creates this type.
     */
    class ContentCancelDownloadResources(params: RPCRequestContentCancelDownloadResourcesParams) : RPCRequest(ClientAPIRequest.ContentCancelsdownloadresources, params)
    class ContentDeleteResource(params: RPCRequestContentDeleteResourceParams) : RPCRequest(ClientAPIRequest.ContentDeleteresource, params)
    class ContentCleanTemp(params: RPCRequestContentCleanTempParams) : RPCRequest(ClientAPIRequest.ContentCleantemp, params)
    class ContentRestoreContent(params: RPCRequestContentRestoreContentParams) : RPCRequest(ClientAPIRequest.ContentRestorecontent, params)
    class ContentDeleteContent(params: RPCRequestContentDeleteContentParams) : RPCRequest(ClientAPIRequest.ContentDeletecontent, params)
    /**
     * Passes ContentOpenlink; a consumer matching on method looks for that value, not for a name
     * like the subclass.
     */
    class ContentOpenExternalLink(params: RPCRequestContentOpenExternalLinkParams) : RPCRequest(ClientAPIRequest.ContentOpenlink, params)
    class ContentCodestackResponse(params: RPCRequestContentCodestackResponseParams) : RPCRequest(ClientAPIRequest.ContentCodestackresponse, params)
    class DeviceSetOrientation(params: RPCRequestDeviceSetOrientationParams) : RPCRequest(ClientAPIRequest.DeviceSetorientation, params)
    class DeviceSelectFolder(params: RPCRequestDeviceSelectFolderParams) : RPCRequest(ClientAPIRequest.DeviceSelectFolder, params)
    class MenuShowProjectItems(params: RPCRequestMenuShowProjectItemsParams) : RPCRequest(ClientAPIRequest.MenuShowProjectItems, params)
    class MenuHideProjectItems(params: RPCRequestMenuHideProjectItemsParams) : RPCRequest(ClientAPIRequest.MenuHideProjectItems, params)
    class MenuEnableInitialItems(params: RPCRequestMenuEnableInitialItemsParams) : RPCRequest(ClientAPIRequest.MenuEnableInitialItems, params)
    class MenuDisableInitialItems(params: RPCRequestMenuDisableInitialItemsParams) : RPCRequest(ClientAPIRequest.MenuDisableInitialItems, params)
    /**
     * Passes ClientAPIRequest.Ping, so method reads Ping while the subclass is MiscPing.
     */
    class MiscPing(params: RPCRequestMiscPingParams) : RPCRequest(ClientAPIRequest.Ping, params)
    class RequestRating(params: RPCRequestRequestRatingParams) : RPCRequest(ClientAPIRequest.MiscRequestrating, params)
    class MoveAppBack(params: RPCRequestMoveAppBackParams) : RPCRequest(ClientAPIRequest.MiscMoveAppBack, params)
    class ProjectsDelete(params: RPCRequestProjectsDeleteParams) : RPCRequest(ClientAPIRequest.ProjectsDelete, params)
    /**
     * Passes ProjectsList, matching the factory's ProjectsList branch.
     */
    class ProjectsRequestAll(params: RPCRequestProjectsRequestAllParams) : RPCRequest(ClientAPIRequest.ProjectsList, params)
    class ProjectsRequestInitialProjects(params: RPCRequestProjectsRequestInitialProjectsParams) : RPCRequest(ClientAPIRequest.ProjectsInitialprojects, params)
    class ProjectsMove(params: RPCRequestProjectsMoveParams) : RPCRequest(ClientAPIRequest.ProjectsMove, params)
    class ProjectsShare(params: RPCRequestProjectsShareParams) : RPCRequest(ClientAPIRequest.ProjectsShare, params)
    class ProjectsSaveAs(params: RPCRequestProjectsSaveAsParams) : RPCRequest(ClientAPIRequest.ProjectsSaveAs, params)
    class ProjectsShowOpenDialog(params: RPCRequestProjectsShowOpenDialogParams) : RPCRequest(ClientAPIRequest.ProjectsShowOpenDialog, params)
    class ProjectsChangeProjectFolder(params: RPCRequestProjectsChangeProjectFolderParams) : RPCRequest(ClientAPIRequest.ProjectsChangeProjectFolder, params)
    /**
     * Passes PythonEnablepythonkeyboard; the disable counterpart below follows the same pairing.
     */
    class EnablePythonKeyboard(params: RPCRequestEnablePythonKeyboardParams) : RPCRequest(ClientAPIRequest.PythonEnablepythonkeyboard, params)
    class DisablePythonKeyboard(params: RPCRequestDisablePythonKeyboardParams) : RPCRequest(ClientAPIRequest.PythonDisablepythonkeyboard, params)
    class PythonTriggerPaste(params: RPCRequestPythonTriggerPasteParams) : RPCRequest(ClientAPIRequest.PythonTriggerpaste, params)
    class SettingsSave(params: RPCRequestSettingsSaveParams) : RPCRequest(ClientAPIRequest.SettingsSave, params)
    /**
     * Passes GamepadSubscribe. Any new subclass must pass the same enum value its factory branch
     * matches, because nothing checks that the two agree.
     */
    class GamepadSubscribe(params: RPCRequestGamepadSubscribeParams) : RPCRequest(ClientAPIRequest.GamepadSubscribe, params)
}
