/*
 * Saves the user settings sent by the client and reads back the UI language. SaveSettingsHandler
 * merges the incoming settings into the stored ones key by key and writes the merged set back
 * through SharedPreferencesHelper, so keys absent from a request keep their stored values. The
 * companion getter reads the same stored settings without needing a request.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.Context
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.IUserSettings
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestSettingsSaveParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseSettingsSaveParams
import com.alnolin.flipper.flipperandroid.helpers.SharedPreferencesHelper
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

class SettingsService(private val context: Context) : IService() {

    override val handlers = listOf(SaveSettingsHandler())

    companion object {
        // Returns null when no "ui.language" entry is stored. A stored value that is not a String
        // makes the cast throw ClassCastException.
        fun getUserSettingLanguage(context: Context): String? {
            return SharedPreferencesHelper.getUserSettings(context).get("ui.language")?.let { it.value as String }
        }
    }

    inner class SaveSettingsHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.SettingsSave

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {
            val params = rpcRequest.params as RPCRequestSettingsSaveParams

            // Example of the merge: stored {a:1, b:2} and incoming {b:3, c:4} are saved as {a:1,
            // b:3, c:4}. Incoming keys overwrite stored ones and no key is ever removed.
            val oldSettings = SharedPreferencesHelper.getUserSettings(context)
            val newSettings = IUserSettings(params.settings)
            newSettings.forEach {
                oldSettings[it.key] = it.value
            }
            SharedPreferencesHelper.setUserSettings(context, oldSettings)

            // The reply carries an empty map and a null error whatever the merge changed.
            reply(
                null,
                RPCResponse.SettingsSave(
                    RPCResponseSettingsSaveParams(
                        mapOf()
                    )
                )
            )
        }
    }
}
