/*
 * Describes one JSON object whose keys are route paths and whose values are the parameters for
 * each route, and converts it to and from text with Jackson. Each constructor parameter is one
 * key: routes with their own parameter class get that type, and the rest are open maps of JSON
 * values. Writing goes through toJson, and reading goes through the companion fromJson, both using
 * the same `mapper`, so the JSON names set here govern both directions. A document has to carry
 * every key at once, because no parameter is nullable or has a default.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.module.kotlin.readValue

data class IClientAPIRequestParams(
    @get:JsonProperty(required = true, value = "/audio/checkrecordingpermission")
    @field:JsonProperty(required = true, value = "/audio/checkrecordingpermission")
    val audioCheckrecordingpermission: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/startrecording")
    @field:JsonProperty(required = true, value = "/audio/startrecording")
    val audioStartrecording: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/startreportinglevels")
    @field:JsonProperty(required = true, value = "/audio/startreportinglevels")
    val audioStartreportinglevels: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/stoprecording")
    @field:JsonProperty(required = true, value = "/audio/stoprecording")
    val audioStoprecording: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/stopreportinglevels")
    @field:JsonProperty(required = true, value = "/audio/stopreportinglevels")
    val audioStopreportinglevels: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/configuration/request")
    @field:JsonProperty(required = true, value = "/configuration/request")
    val configurationRequest: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/cancelsdownloadresources")
    @field:JsonProperty(required = true, value = "/content/cancelsdownloadresources")
    val contentCancelsdownloadresources: RPCRequestContentCancelDownloadResourcesParams,
    @get:JsonProperty(required = true, value = "/content/cleantemp")
    @field:JsonProperty(required = true, value = "/content/cleantemp")
    val contentCleantemp: RPCRequestContentCleanTempParams,
    @get:JsonProperty(required = true, value = "/content/codestackresponse")
    @field:JsonProperty(required = true, value = "/content/codestackresponse")
    val contentCodestackresponse: RPCRequestContentCodestackResponseParams,
    @get:JsonProperty(required = true, value = "/content/confirmdownloadresource")
    @field:JsonProperty(required = true, value = "/content/confirmdownloadresource")
    val contentConfirmdownloadresource: RPCRequestContentConfirmDownloadResourceParams,
    @get:JsonProperty(required = true, value = "/content/deletecontent")
    @field:JsonProperty(required = true, value = "/content/deletecontent")
    val contentDeletecontent: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/deleteresource")
    @field:JsonProperty(required = true, value = "/content/deleteresource")
    val contentDeleteresource: RPCRequestContentDeleteResourceParams,
    @get:JsonProperty(required = true, value = "/content/downloadresource")
    @field:JsonProperty(required = true, value = "/content/downloadresource")
    val contentDownloadresource: RPCRequestContentDownloadResourceParams,
    @get:JsonProperty(required = true, value = "/content/openlink")
    @field:JsonProperty(required = true, value = "/content/openlink")
    val contentOpenlink: RPCRequestContentOpenExternalLinkParams,
    @get:JsonProperty(required = true, value = "/content/restorecontent")
    @field:JsonProperty(required = true, value = "/content/restorecontent")
    val contentRestorecontent: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/writeresource")
    @field:JsonProperty(required = true, value = "/content/writeresource")
    val contentWriteresource: RPCRequestContentWriteResourceParams,
    @get:JsonProperty(required = true, value = "/content/writetmpresource")
    @field:JsonProperty(required = true, value = "/content/writetmpresource")
    val contentWritetmpresource: RPCRequestContentWriteTmpResourceParams,
    @get:JsonProperty(required = true, value = "/hub/connect")
    @field:JsonProperty(required = true, value = "/hub/connect")
    val hubConnect: RPCRequestHubConnectParams,
    @get:JsonProperty(required = true, value = "/hub/connections")
    @field:JsonProperty(required = true, value = "/hub/connections")
    val hubConnections: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/connections/validate")
    @field:JsonProperty(required = true, value = "/hub/connections/validate")
    val hubConnectionsValidate: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/disconnect")
    @field:JsonProperty(required = true, value = "/hub/disconnect")
    val hubDisconnect: RPCRequestHubDisconnectParams,
    @get:JsonProperty(required = true, value = "/hub/send")
    @field:JsonProperty(required = true, value = "/hub/send")
    val hubSend: RPCRequestHubSendParams,
    @get:JsonProperty(required = true, value = "/hub/startscan")
    @field:JsonProperty(required = true, value = "/hub/startscan")
    val hubStartscan: RPCRequestHubStartScanParams,
    @get:JsonProperty(required = true, value = "/hub/stopscan")
    @field:JsonProperty(required = true, value = "/hub/stopscan")
    val hubStopscan: RPCRequestHubStopScanParams,
    @get:JsonProperty(required = true, value = "/hub/updatingFirmware")
    @field:JsonProperty(required = true, value = "/hub/updatingFirmware")
    val hubUpdatingFirmware: RPCRequestHubFirmwareUpdatingParams,
    @get:JsonProperty(required = true, value = "/menu/disableInitialItems")
    @field:JsonProperty(required = true, value = "/menu/disableInitialItems")
    val menuDisableInitialItems: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/menu/enableInitialItems")
    @field:JsonProperty(required = true, value = "/menu/enableInitialItems")
    val menuEnableInitialItems: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/menu/hideProjectItems")
    @field:JsonProperty(required = true, value = "/menu/hideProjectItems")
    val menuHideProjectItems: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/menu/showProjectItems")
    @field:JsonProperty(required = true, value = "/menu/showProjectItems")
    val menuShowProjectItems: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/misc/moveAppBack")
    @field:JsonProperty(required = true, value = "/misc/moveAppBack")
    val miscMoveAppBack: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/misc/requestrating")
    @field:JsonProperty(required = true, value = "/misc/requestrating")
    val miscRequestrating: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/ping")
    @field:JsonProperty(required = true, value = "/ping")
    val ping: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/changeProjectFolder")
    @field:JsonProperty(required = true, value = "/projects/changeProjectFolder")
    val projectsChangeProjectFolder: RPCRequestProjectsChangeProjectFolderParams,
    @get:JsonProperty(required = true, value = "/projects/delete")
    @field:JsonProperty(required = true, value = "/projects/delete")
    val projectsDelete: RPCRequestProjectsDeleteParams,
    @get:JsonProperty(required = true, value = "/projects/initialprojects")
    @field:JsonProperty(required = true, value = "/projects/initialprojects")
    val projectsInitialprojects: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/list")
    @field:JsonProperty(required = true, value = "/projects/list")
    val projectsList: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/move")
    @field:JsonProperty(required = true, value = "/projects/move")
    val projectsMove: RPCRequestProjectsMoveParams,
    @get:JsonProperty(required = true, value = "/projects/saveAs")
    @field:JsonProperty(required = true, value = "/projects/saveAs")
    val projectsSaveAs: RPCRequestProjectsSaveAsParams,
    @get:JsonProperty(required = true, value = "/projects/share")
    @field:JsonProperty(required = true, value = "/projects/share")
    val projectsShare: RPCRequestProjectsShareParams,
    @get:JsonProperty(required = true, value = "/projects/showOpenDialog")
    @field:JsonProperty(required = true, value = "/projects/showOpenDialog")
    val projectsShowOpenDialog: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/python/disablepythonkeyboard")
    @field:JsonProperty(required = true, value = "/python/disablepythonkeyboard")
    val pythonDisablepythonkeyboard: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/python/enablepythonkeyboard")
    @field:JsonProperty(required = true, value = "/python/enablepythonkeyboard")
    val pythonEnablepythonkeyboard: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/python/triggerpaste")
    @field:JsonProperty(required = true, value = "/python/triggerpaste")
    val pythonTriggerpaste: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/settings/save")
    @field:JsonProperty(required = true, value = "/settings/save")
    val settingsSave: RPCRequestSettingsSaveParams,
    @get:JsonProperty(required = true, value = "device/selectFolder")
    @field:JsonProperty(required = true, value = "device/selectFolder")
    val deviceSelectFolder: RPCRequestDeviceSelectFolderParams,
    @get:JsonProperty(required = true, value = "device/setorientation")
    @field:JsonProperty(required = true, value = "device/setorientation")
    val deviceSetorientation: RPCRequestDeviceSetOrientationParams,
    @get:JsonProperty(required = true, value = "gamepad/subscribe")
    @field:JsonProperty(required = true, value = "gamepad/subscribe")
    val gamepadSubscribe: RPCRequestGamepadSubscribeParams
) {
    // Serializes the whole instance, with one top-level key per route path. Each value is written
    // from its declared type: a typed parameter class follows its own Jackson mapping, and a map
    // is written entry by entry. The output holds all the route keys, because every property is
    // non-nullable and always present.
    fun toJson(): String {
        // `writeValueAsString` comes from Jackson's ObjectMapper. Any property names or inclusion
        // rules set on `mapper` beyond these annotations also apply here. A value inside a map
        // that Jackson cannot serialize makes this call throw instead of returning partial text.
        return mapper.writeValueAsString(this)
    }

    // `fromJson` lives in the companion, so it can be called on the class without an instance, as
    // `IClientAPIRequestParams.fromJson(text)`. It is the reading side that pairs with the
    // instance method `toJson`.
    companion object {
        /**
         * Parses text into a full instance. Malformed JSON, a missing route key or a value that
         * does not fit its declared parameter type all surface as an exception from the mapper,
         * never as a null result. For example, an object that holds every key except "/ping"
         * cannot supply the non-null `ping` parameter, so the call throws.
         */
        fun fromJson(json: String): IClientAPIRequestParams {
            // The Kotlin-module `readValue` extension takes its target type from the declared
            // return type, so no class argument is passed. Nested JSON objects under the
            // `Map<String, Any>` keys arrive as Jackson's default maps, lists, strings, numbers
            // and booleans. Numbers in those maps take whatever numeric type Jackson picks for
            // their size.
            return mapper.readValue(json)
        }
    }
}
