/*
 * Lets the RPC client request the device clipboard text, which arrives as a PythonPaste
 * notification over App.wsServer rather than in the reply. The single PasteHandler is bound to the
 * PythonTriggerpaste method. It schedules the clipboard read on the main dispatcher and replies
 * with an empty result without waiting for that read, so the client must not look for the text in
 * the response.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.alnolin.flipper.flipperandroid.App
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyPythonPasteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponsePythonTriggerPasteParams
import com.alnolin.flipper.flipperandroid.server.RPCNotification
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PythonService(val context: MainActivity) : IService() {

    override val handlers = listOf(
        PasteHandler()
    )

    inner class PasteHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.PythonTriggerpaste

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {
            // The coroutine is launched in GlobalScope, so it is tied neither to the activity's
            // lifecycle nor to this request.
            GlobalScope.launch(Dispatchers.Main) {
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                // Only the first clip item is read. primaryClip is null when the clipboard holds
                // nothing, which makes item null.
                val item: ClipData.Item? = clipboard.primaryClip?.getItemAt(0)

                // An empty clipboard, or a first item without text (a URI or an intent), sends no
                // notification, so the client receives nothing beyond the acknowledgement.
                if (item?.text != null) {
                    // toString turns the CharSequence into plain text, dropping any styling spans.
                    App.wsServer.notify(
                        RPCNotification.PythonPaste(
                            RPCNotifyPythonPasteParams(
                                item.text.toString()
                            )
                        )
                    )
                }
            }

            // This reply is sent straight after the coroutine is scheduled, always with a null
            // error.
            reply(
                null, RPCResponse.PythonTriggerPaste(
                    RPCResponsePythonTriggerPasteParams(
                        mapOf()
                    )
                )
            )
        }
    }
}
