/*
 * Serves the content RPC methods. Each handler is matched to one request method. It unpacks that
 * method's params, calls ContentHandler against the shared MainActivity and answers through the
 * reply callback. Success is always an empty-map response, and the failures raised here use
 * JSONRPC2Error code 1. Download and confirm answer later, from a completion callback or a
 * background thread. The other handlers reply before handleRequest returns. The handlers are inner
 * classes so they can all reach the mainActivity held by the service.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.Intent
import android.net.Uri

import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyContentDeletedParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentCancelDownloadResourcesParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentCleanTempParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentConfirmDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentDeleteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentOpenExternalLinkParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentWriteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestContentWriteTmpResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentCancelDownloadResourcesParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentCleanTempParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentConfirmDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDeleteContentParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDeleteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentDownloadResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentOpenExternalLinkParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentWriteResourceParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseContentWriteTmpResourceParams
import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.alnolin.flipper.flipperandroid.server.RPCNotification
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

class ContentService(private val mainActivity: MainActivity) :
    IService() {
    /**
     * Built once when the service is constructed. Each handler casts rpcRequest.params to the
     * params type of its own method, so a handler only works when paired with the matching
     * ClientAPIRequest.
     */
    override val handlers: List<IRPCRequestHandler> = listOf(
        DownloadHandler(), DeleteResourceHandler(),
        WriteTMPHandler(), ConfirmDownloadHandler(),
        CleanHandler(), WriteHandler(),
        CancelDownloadHandler(), DeleteContentHandler(), OpenExternalHandler()
    )



    /**
     * Starts fetching remoteURL into localPath, keyed by tmpID. The reply is deferred to
     * ContentHandler's completion lambda, so handleRequest returns before the RPC is answered.
     */
    inner class DownloadHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentDownloadresource

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentDownloadResourceParams)
            ContentHandler.downloadResource(
                mainActivity,
                params.tmpID,
                params.remoteURL,
                params.localPath
            ) {
                // The lambda's string is treated as an error message. Null or empty means success
                // and yields an empty-map response. Any other text, for example "timeout", becomes
                // error code 1 carrying that text as its message.
                if (it.isNullOrEmpty()) {
                    reply(
                        null,
                        RPCResponse.ContentDownloadResource(RPCResponseContentDownloadResourceParams(emptyMap()))
                    )
                } else {
                    reply(JSONRPC2Error(1, it), null)
                }

            }
        }
    }

    /**
     * Writes the supplied resource for tmpID at localPath, then reports success. No result is
     * checked, so success here means writeTmpResource returned without throwing.
     */
    inner class WriteTMPHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentWritetmpresource

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentWriteTmpResourceParams)
            ContentHandler.writeTmpResource(mainActivity, params.tmpID, params.localPath, params.resource)
            reply(null, RPCResponse.ContentWriteTmpResource(RPCResponseContentWriteTmpResourceParams(emptyMap())))
        }
    }

    /**
     * Like the temporary write but without a tmpID, targeting localPath directly. Success is
     * reported whenever writeResource returns.
     */
    inner class WriteHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentWriteresource

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentWriteResourceParams)
            ContentHandler.writeResource(mainActivity, params.localPath, params.resource)
            reply(null, RPCResponse.ContentWriteResource(RPCResponseContentWriteResourceParams(emptyMap())))
        }
    }

    inner class ConfirmDownloadHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentConfirmdownloadresource

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentConfirmDownloadResourceParams)
            // Confirmation runs on a new thread, and the reply is sent only after
            // confirmTmpLocation finishes. The reply callback is therefore invoked from that
            // background thread, not the caller's.
            Thread {
                ContentHandler.confirmTmpLocation(mainActivity, params.tmpID)
                reply(null, RPCResponse.ContentConfirmDownloadResource(RPCResponseContentConfirmDownloadResourceParams(emptyMap())))
            }.start()
        }
    }

    inner class CleanHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentCleantemp

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentCleanTempParams)
                // Clears the temporary location for tmpID. The success reply follows as soon as
                // the call returns.
                ContentHandler.cleanTmpLocation(mainActivity, params.tmpID)
            reply(null, RPCResponse.ContentCleanTemp(RPCResponseContentCleanTempParams(emptyMap())))
        }
    }

    inner class CancelDownloadHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentCancelsdownloadresources

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentCancelDownloadResourcesParams)
            // Cancellation needs only the tmpID, not the activity. The reply is sent regardless,
            // so it does not say whether a download for that tmpID was running.
            ContentHandler.cancelDownloadResource(params.tmpID)
            reply(null, RPCResponse.ContentCancelDownloadResources(RPCResponseContentCancelDownloadResourcesParams(emptyMap())))
        }
    }

    inner class DeleteResourceHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentDeleteresource

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentDeleteResourceParams)
            // The && short-circuits, so delete is attempted only when the path exists under
            // getExtraContentPath. A missing file and a delete returning false both produce error
            // 1 "Resource not found".
            if(ContentHandler.getExtraContentPath(mainActivity, params.localPath).exists() && ContentHandler.delete(mainActivity, params.localPath)){
                reply(null, RPCResponse.ContentDeleteResource(RPCResponseContentDeleteResourceParams(emptyMap())))
            }else{
                reply(JSONRPC2Error(1, "Resource not found"), null)
            }
        }
    }

    inner class DeleteContentHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentDeletecontent

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            // The order is fixed: wipe all extra content, then broadcast ContentDeleted through
            // App.wsServer, then answer the caller. This request's params are never read.
            ContentHandler.deleteAllExtra(mainActivity)
            App.wsServer.notify(RPCNotification.ContentDeleted(RPCNotifyContentDeletedParams(emptyMap())))
            reply(null, RPCResponse.ContentDeleteContent(RPCResponseContentDeleteContentParams(emptyMap())))
        }
    }

    inner class OpenExternalHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ContentOpenlink

        override fun handleRequest(rpcRequest: RPCRequest, reply: (throwable: JSONRPC2Error?, response: RPCResponse?) -> Unit) {
            val params = (rpcRequest.params as RPCRequestContentOpenExternalLinkParams)
            // The link text is parsed into a Uri and handed to the system in an ACTION_VIEW
            // intent, which chooses the app that opens it. The reply is sent once startActivity
            // returns.
            mainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(params.link)))
            reply(null, RPCResponse.ContentOpenExternalLink(RPCResponseContentOpenExternalLinkParams(emptyMap())))
        }
    }
}
