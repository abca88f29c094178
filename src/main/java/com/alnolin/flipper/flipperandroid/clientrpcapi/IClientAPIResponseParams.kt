/*
 * Describes, as one JSON object, the response parameters of every client RPC route, with one entry
 * per route keyed by the route's path string. Five routes have their own typed parameter classes,
 * and the rest carry a plain string-keyed map, so any JSON object is accepted for them. The Kotlin
 * property names are only for use in code; on the wire each entry goes by the path given in its
 * annotations. Encoding and decoding both pass through the same `mapper` object, so what `toJson`
 * writes is what `fromJson` expects to read back.
 */
package com.alnolin.flipper.flipperandroid.clientrpcapi

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Each constructor property puts its route key on both the getter and the backing field, so
 * Jackson sees the path string and not the Kotlin name whichever member it inspects when reading
 * or writing. Keys are matched exactly as written: for example, "/hub/connect" begins with a slash
 * while "device/selectFolder" does not, and JSON using the other form would not bind to these
 * properties. Every property is flagged as required and declared non-nullable without a default,
 * so the object can only be built with a value for every route. An entry typed as a map can hold
 * any set of fields.
 */
data class IClientAPIResponseParams(
    @get:JsonProperty(required = true, value = "/audio/checkrecordingpermission")
    @field:JsonProperty(required = true, value = "/audio/checkrecordingpermission")
    val audioCheckrecordingpermission: RPCResponseAudioCheckRecordingPermissionParams,
    @get:JsonProperty(required = true, value = "/audio/startrecording")
    @field:JsonProperty(required = true, value = "/audio/startrecording")
    val audioStartrecording: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/startreportinglevels")
    @field:JsonProperty(required = true, value = "/audio/startreportinglevels")
    val audioStartreportinglevels: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/audio/stoprecording")
    @field:JsonProperty(required = true, value = "/audio/stoprecording")
    val audioStoprecording: RPCResponseAudioStopRecordingParams,
    @get:JsonProperty(required = true, value = "/audio/stopreportinglevels")
    @field:JsonProperty(required = true, value = "/audio/stopreportinglevels")
    val audioStopreportinglevels: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/configuration/request")
    @field:JsonProperty(required = true, value = "/configuration/request")
    val configurationRequest: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/cancelsdownloadresources")
    @field:JsonProperty(required = true, value = "/content/cancelsdownloadresources")
    val contentCancelsdownloadresources: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/cleantemp")
    @field:JsonProperty(required = true, value = "/content/cleantemp")
    val contentCleantemp: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/codestackresponse")
    @field:JsonProperty(required = true, value = "/content/codestackresponse")
    val contentCodestackresponse: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/confirmdownloadresource")
    @field:JsonProperty(required = true, value = "/content/confirmdownloadresource")
    val contentConfirmdownloadresource: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/deletecontent")
    @field:JsonProperty(required = true, value = "/content/deletecontent")
    val contentDeletecontent: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/deleteresource")
    @field:JsonProperty(required = true, value = "/content/deleteresource")
    val contentDeleteresource: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/downloadresource")
    @field:JsonProperty(required = true, value = "/content/downloadresource")
    val contentDownloadresource: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/openlink")
    @field:JsonProperty(required = true, value = "/content/openlink")
    val contentOpenlink: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/restorecontent")
    @field:JsonProperty(required = true, value = "/content/restorecontent")
    val contentRestorecontent: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/writeresource")
    @field:JsonProperty(required = true, value = "/content/writeresource")
    val contentWriteresource: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/content/writetmpresource")
    @field:JsonProperty(required = true, value = "/content/writetmpresource")
    val contentWritetmpresource: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/connect")
    @field:JsonProperty(required = true, value = "/hub/connect")
    val hubConnect: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/connections")
    @field:JsonProperty(required = true, value = "/hub/connections")
    val hubConnections: RPCResponseHubGetConnectionsParams,
    @get:JsonProperty(required = true, value = "/hub/connections/validate")
    @field:JsonProperty(required = true, value = "/hub/connections/validate")
    val hubConnectionsValidate: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/disconnect")
    @field:JsonProperty(required = true, value = "/hub/disconnect")
    val hubDisconnect: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/send")
    @field:JsonProperty(required = true, value = "/hub/send")
    val hubSend: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/startscan")
    @field:JsonProperty(required = true, value = "/hub/startscan")
    val hubStartscan: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/stopscan")
    @field:JsonProperty(required = true, value = "/hub/stopscan")
    val hubStopscan: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/hub/updatingFirmware")
    @field:JsonProperty(required = true, value = "/hub/updatingFirmware")
    val hubUpdatingFirmware: Map<String, Any>,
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
    val projectsChangeProjectFolder: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/delete")
    @field:JsonProperty(required = true, value = "/projects/delete")
    val projectsDelete: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/initialprojects")
    @field:JsonProperty(required = true, value = "/projects/initialprojects")
    val projectsInitialprojects: RPCResponseProjectsRequestInitialProjectsParams,
    @get:JsonProperty(required = true, value = "/projects/list")
    @field:JsonProperty(required = true, value = "/projects/list")
    val projectsList: RPCResponseProjectsRequestAllParams,
    @get:JsonProperty(required = true, value = "/projects/move")
    @field:JsonProperty(required = true, value = "/projects/move")
    val projectsMove: Map<String, Any>,
    @get:JsonProperty(required = true, value = "/projects/saveAs")
    @field:JsonProperty(required = true, value = "/projects/saveAs")
    val projectsSaveAs: RPCResponseProjectsSaveAsParams,
    @get:JsonProperty(required = true, value = "/projects/share")
    @field:JsonProperty(required = true, value = "/projects/share")
    val projectsShare: Map<String, Any>,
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
    val settingsSave: Map<String, Any>,
    @get:JsonProperty(required = true, value = "device/selectFolder")
    @field:JsonProperty(required = true, value = "device/selectFolder")
    val deviceSelectFolder: RPCResponseDeviceSelectFolderParams,
    @get:JsonProperty(required = true, value = "device/setorientation")
    @field:JsonProperty(required = true, value = "device/setorientation")
    val deviceSetorientation: Map<String, Any>,
    @get:JsonProperty(required = true, value = "gamepad/subscribe")
    @field:JsonProperty(required = true, value = "gamepad/subscribe")
    val gamepadSubscribe: Map<String, Any>,
) {
    // Serializes the whole instance, so the output is one object with an entry for every route,
    // under the annotated path names. Entries typed as maps are written as whatever keys and
    // values they hold, and an empty map comes out as an empty JSON object. The typed entries are
    // written in whatever form their own classes give. Because reading and writing both go through
    // `mapper`, any setting changed on it affects both directions.
    fun toJson(): String = mapper.writeValueAsString(this)

    // Holds the decoding entry point, so a caller can build an instance from text without having
    // one already; it is the counterpart of the instance method `toJson`.
    companion object {
        // Takes a full JSON document that has to contain an entry for every route listed in the
        // constructor, and returns a new instance built from it. The keys are matched against the
        // annotated path strings, not the Kotlin property names.
        fun fromJson(json: String): IClientAPIResponseParams {
            // The anonymous `TypeReference` subclass records the full target type for Jackson;
            // since this class has no type parameters, this gives the same result as passing the
            // class itself. Any parse or binding failure is thrown by `readValue` to the caller,
            // as this method does not catch anything. That covers malformed JSON and a value whose
            // shape does not match its property. For example, a string given under "/ping" cannot
            // bind to the map-typed `ping` entry.
            return mapper.readValue(json, object : TypeReference<IClientAPIResponseParams>() {})
        }
    }
}
