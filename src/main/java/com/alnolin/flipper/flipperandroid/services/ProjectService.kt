/*
 * Serves the client's project requests: listing saved projects, listing initial projects, deleting
 * a project, and sharing a project through an Android share intent. Each inner handler names the
 * ClientAPIRequest it answers through method, and the service exposes all four in handlers. A
 * handler casts rpcRequest.params to its typed params where it needs them, calls ProjectHandler to
 * do the work, and answers through the reply callback with a null error and the matching
 * RPCResponse variant. The shared MainActivity gives ProjectHandler a Context for file access and
 * also launches the share activity.
 */
package com.alnolin.flipper.flipperandroid.services

import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.alnolin.flipper.flipperandroid.MainActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.ClientAPIRequest
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsDeleteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCRequestProjectsShareParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsDeleteParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsRequestAllParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsRequestInitialProjectsParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCResponseProjectsShareParams
import com.alnolin.flipper.flipperandroid.projects.ProjectHandler
import com.alnolin.flipper.flipperandroid.server.RPCRequest
import com.alnolin.flipper.flipperandroid.server.RPCResponse
import com.alnolin.flipper.flipperandroid.services.models.IRPCRequestHandler
import com.alnolin.flipper.flipperandroid.services.models.IService
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error

/**
 * The MainActivity is kept both as the Context for ProjectHandler calls and as the component that
 * starts the share activity.
 */
class ProjectService(private val context: MainActivity): IService() {
    private val TAG = "ProjectService"

    /**
     * The handler instances are created once, when the service is constructed, and as inner
     * classes each one reads this service's context.
     */
    override val handlers: List<IRPCRequestHandler> = listOf(
        GetAllHandler(),
        GetInitialHandler(),
        DeleteHandler(),
        ShareHandler()
    )

    inner class GetAllHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ProjectsList

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {
            // The saved projects are read with the activity context and passed unchanged into the
            // response.
            val projects = ProjectHandler.getProjectsList(context)

            reply(
                null, RPCResponse.ProjectsRequestAll(
                    RPCResponseProjectsRequestAllParams(projects)
                )
            )
        }
    }

    inner class GetInitialHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ProjectsInitialprojects

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {

            // Unlike the saved list, the initial projects are fetched without any context.
            val projects = ProjectHandler.getInitialProjects()

            reply(
                null, RPCResponse.ProjectsRequestInitialProjects(
                    RPCResponseProjectsRequestInitialProjectsParams(projects)
                )
            )
        }
    }

    inner class DeleteHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ProjectsDelete

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {
            // If the request carries params of another type, this cast throws ClassCastException,
            // and the method exits without calling reply.
            val params = rpcRequest.params as RPCRequestProjectsDeleteParams

            ProjectHandler.deleteProject(context, params.projectID)

            // The reply is the same empty map whatever deleteProject did, so no error is reported
            // to the client from here.
            reply(
                null,
                RPCResponse.ProjectsDelete(
                    RPCResponseProjectsDeleteParams(
                        mapOf()
                    )
                )
            )
        }
    }

    inner class ShareHandler : IRPCRequestHandler {
        override val method: ClientAPIRequest
            get() = ClientAPIRequest.ProjectsShare

        override fun handleRequest(
            rpcRequest: RPCRequest,
            reply: (err: JSONRPC2Error?, jsonRPCResponse: RPCResponse?) -> Unit
        ) {
            val params = rpcRequest.params as RPCRequestProjectsShareParams

            val shareableFiles = ProjectHandler.getShareableProject(context, params.projectID)
            // Only the first entry, the project file, is used. An empty list throws.
            val projectFile = shareableFiles[0]

            // When the project file is missing, no share sheet opens, but the same empty success
            // reply below is still sent.
            if(projectFile.exists()) {
                // The authority is the package name plus ".provider" and must match the
                // FileProvider declared for the app. The file must also lie under a path that
                // provider exposes, or getUriForFile throws IllegalArgumentException.
                val fileUri: Uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    projectFile
                )


                // The intent is built by ShareCompat, after which the action, data and type are
                // set explicitly on it. The read-grant flag lets the receiving app open the
                // content URI.
                val intent = ShareCompat.IntentBuilder.from(context)
                    .setStream(fileUri) // uri from FileProvider
                    .setType("application/lms")
                    .setEmailTo(arrayOf<String>())
                    .intent
                    .setAction(Intent.ACTION_SEND)
                    .setDataAndType(fileUri, "application/lms")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // The share activity is requested before reply runs, so the client's
                // acknowledgement follows the launch.
                context.startActivity(intent)
            }

            reply(
                null,
                RPCResponse.ProjectsShare(
                    RPCResponseProjectsShareParams(
                        mapOf()
                    )
                )
            )
        }
    }
}
