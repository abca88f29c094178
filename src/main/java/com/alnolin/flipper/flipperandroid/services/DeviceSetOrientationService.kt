/*
 * Handles the set-orientation RPC by turning the requested DeviceOrientation into an Android
 * screen-orientation constant and applying it to MainActivity. The change is posted to the main
 * dispatcher, but the success reply is sent straight away. As a result, the reply never waits for
 * the orientation to take effect.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.pm.ActivityInfo

import com.alnolin.flipper.flipperandroid.FlipperLogger
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.DeviceOrientation
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestDeviceSetOrientationParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseDeviceSetOrientationParams
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeviceSetOrientationService(val mainActivity: MainActivity) : IService() {
    /**
     * Because this is a getter, each read builds a fresh list holding a new handler instance.
     */
    override val handlers: List<IRPCRequestHandler> get() {
        return listOf(
            SetOrientationHandler()
        )
    }

    inner class SetOrientationHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.DeviceSetorientation

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestDeviceSetOrientationParams)
            
            // requestedOrientation is set inside a coroutine on Dispatchers.Main, because activity
            // state is changed on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                // The when is used as a value and has no else branch, so every DeviceOrientation
                // needs a branch here. DeviceOrientationAny maps to UNSPECIFIED, which leaves the
                // choice to the system.
                val orientation = when(params.orientation){
                    DeviceOrientation.LandscapeLeft -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    DeviceOrientation.LandscapeRight -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    DeviceOrientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    DeviceOrientation.DeviceOrientationAny -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                FlipperLogger.d("Orientation", "Requesting screen orientation: $orientation")
                mainActivity.requestedOrientation = orientation
            }
            // Called right after launch without waiting for it. Success therefore means the change
            // was queued, not that the screen has turned.
            reply(null, RPCResponse.DeviceSetOrientation(RPCResponseDeviceSetOrientationParams(emptyMap())))
            
        }
    }
}
