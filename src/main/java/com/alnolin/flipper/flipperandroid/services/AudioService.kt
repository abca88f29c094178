/*
 * Exposes microphone recording and live level reporting as RPC handlers that share one
 * AudioRecorder and one shouldReportLevels flag. Levels from the recorder are pushed to the
 * websocket server as notifications through emitLevels. Starting level reporting sets the flag,
 * and stopping a file recording then restarts a level-only recorder if the flag is set. Stopping
 * levels is refused while a file is being saved, and stopping a recording is refused unless one
 * is. The permission check replies from a background IO coroutine, while the other handlers reply
 * before handleRequest returns.
 */
package com.alnolin.flipper.flipperandroid.services

import android.media.MediaRecorder

import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyAudioLevelUpdateParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioCheckRecordingPermissionParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStartRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStartReportingLevelsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStopRecordingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseAudioStopReportingLevelsParams
import com.alnolin.flipper.flipperandroid.helpers.AudioRecorder
import com.alnolin.flipper.flipperandroid.server.RPCNotification
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AudioService(private val mainActivity: MainActivity) : IService() {
    /**
     * The recorder gets a factory that builds a new MediaRecorder and uses emitLevels as its level
     * callback.
     */
    private val audioRecorder = AudioRecorder(mainActivity, { MediaRecorder() }, this::emitLevels)
    /**
     * Set when level reporting starts and cleared when it stops; read on stopping a file recording
     * to decide whether level reporting resumes.
     */
    private var shouldReportLevels = false
    /**
     * SupervisorJob keeps one failed launch from cancelling the others in this scope.
     */
    private val bgScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    override val handlers: List<IRPCRequestHandler> = listOf(
            AudioCheckRecordingPermissionHandler(),
            AudioStartRecordingHandler(),
            AudioStopRecordingHandler(),
            AudioStartReportingLevelsHandler(),
            AudioStopReportingLevelsHandler()
    )


    companion object {
        const val TAG = "AudioService"
    }

    /**
     * The params constructor takes duration before amplitude, the reverse of the callback's order.
     */
    private fun emitLevels(amplitude: Double, duration: Double) {
        App.wsServer.notify(RPCNotification.AudioLevelUpdate(RPCNotifyAudioLevelUpdateParams(duration, amplitude)))
    }

    inner class AudioCheckRecordingPermissionHandler : IRPCRequestHandler {
        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            // The reply arrives later on an IO thread, so callers must not expect it before
            // handleRequest returns.
            bgScope.launch {
                val granted = mainActivity.permissionManager.ensureAudioPermission()
                reply(null, RPCResponse.AudioCheckRecordingPermission(RPCResponseAudioCheckRecordingPermissionParams(granted)))
            }
        }

        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.AudioCheckrecordingpermission
        }
    }

    inner class AudioStartRecordingHandler : IRPCRequestHandler {
        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            audioRecorder.startMediaRecorder(true, 50)
            // Success is sent right after the start call, with an empty map as params.
            reply(null, RPCResponse.AudioStartRecording(RPCResponseAudioStartRecordingParams(mapOf())))
        }

        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.AudioStartrecording
        }
    }

    inner class AudioStopRecordingHandler : IRPCRequestHandler {
        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            // A stop request counts as valid only while the recorder reports that it will save a
            // recording; otherwise error code 1 is sent.
            if (audioRecorder.getWillSaveRecording()) {
                val audioData = audioRecorder.stopMediaRecorder()
                // If levels were requested earlier, reporting resumes with the level-only settings
                // once the file recording ends, so the client keeps getting updates.
                if (shouldReportLevels) {
                    audioRecorder.startMediaRecorder(false, 100)
                }
                // A null result from stopMediaRecorder becomes error code 1 instead of a response.
                if (audioData != null) {
                    reply(null, RPCResponse.AudioStopRecording(RPCResponseAudioStopRecordingParams(audioData)))
                } else {
                    reply(JSONRPC2Error(1, "Recording failed"), null)
                }
            } else {
                reply(
                        JSONRPC2Error(1, "Can't stop recording if MediaRecorder is not recording"),
                        null
                )
            }
        }

        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.AudioStoprecording
        }
    }

    inner class AudioStartReportingLevelsHandler : IRPCRequestHandler {
        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            audioRecorder.startMediaRecorder(false, 100)
            // The flag is set after the recorder starts, so a later stop of a file recording knows
            // to restart level reporting.
            shouldReportLevels = true
            reply(
                    null,
                    RPCResponse.AudioStartReportingLevels(RPCResponseAudioStartReportingLevelsParams(mapOf()))
            )
        }

        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.AudioStartreportinglevels
        }
    }

    inner class AudioStopReportingLevelsHandler : IRPCRequestHandler {
        override fun handleRequest(rpcRequest: RPCRequest, reply: (JSONRPC2Error?, RPCResponse?) -> Unit) {
            // Refused while a file is being saved, so a level stop cannot end that recording.
            // Otherwise the flag is cleared before stopping, so later file recordings do not
            // restart levels.
            if (!audioRecorder.getWillSaveRecording()) {
                shouldReportLevels = false
                audioRecorder.stopMediaRecorder()
                reply(null, RPCResponse.AudioStopReportingLevels(RPCResponseAudioStopReportingLevelsParams(mapOf())))
            } else {
                reply(JSONRPC2Error(1, "Can't stop reporting levels while recording audio file"), null)
            }
        }

        override val method: ClientAPIRequest get() {
            return ClientAPIRequest.AudioStopreportinglevels
        }
    }
}
