/*
 * Handles miscellaneous RPC methods: asking for an app rating, acknowledging a move-to-background
 * request, and answering pings. Each inner handler binds one ClientAPIRequest method to a
 * handleRequest that answers through the reply callback with either an error or a result. Only the
 * rating handler does work beyond replying, and it first switches to the main dispatcher, so its
 * reply can arrive after handleRequest returns. MoveBackAction and Ping reply immediately with
 * empty results and do not use mainActivity.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.ActivityNotFoundException
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMiscPingParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseMoveAppBackParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseRequestRatingParams
import com.alnolin.flipper.flipperandroid.helpers.AppReviewHelper
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MiscService(val mainActivity: MainActivity): IService() {
    /**
     * Holds one instance of each inner handler class; a new handler must be added here to be part
     * of this service's handlers.
     */
    override val handlers: List<IRPCRequestHandler> = listOf(
        RequestRatingAction(),
        MoveBackAction(),
        Ping(),
    )

    inner class RequestRatingAction: IRPCRequestHandler {
        override val method = ClientAPIRequest.MiscRequestrating

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // Runs on the main dispatcher so the review flow is started from the UI thread;
            // handleRequest may return before this coroutine runs, so the reply is asynchronous.
            GlobalScope.launch(Dispatchers.Main) {
                try{
                    AppReviewHelper.openGooglePlayAppReview(mainActivity)
                    reply(null, RPCResponse.RequestRating(RPCResponseRequestRatingParams(emptyMap())))
                } catch (e: ActivityNotFoundException) {
                    reply(JSONRPC2Error(1, "Error requesting rating"), null)
                }
            }

        }

    }

    inner class MoveBackAction: IRPCRequestHandler {
        override val method = ClientAPIRequest.MiscMoveAppBack

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // Replies at once with an empty result; nothing in this handler acts on mainActivity
            // or the app's state.
            reply(null, RPCResponse.MoveAppBack(RPCResponseMoveAppBackParams(emptyMap())))
        }

    }

    inner class Ping: IRPCRequestHandler {
        override val method = ClientAPIRequest.Ping

        override fun handleRequest(rpcRequest: RPCRequest, reply: (error: JSONRPC2Error?, result: RPCResponse?) -> Unit) {
            // Answers every ping with an empty success result, ignoring any request params.
            reply(null, RPCResponse.MiscPing(RPCResponseMiscPingParams(emptyMap())))
        }

    }

}
