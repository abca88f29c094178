/*
 * Configures the app's WebView, reports its failures and points it at the locally served web app.
 * startWebview applies settings and installs a chrome client that routes audio capture requests to
 * handleWebViewAudioPermissionRequest. It also installs a view client that logs loads, sends SSL
 * errors, HTTP errors and renderer loss to SentryHelper, and calls onDone when a page finishes.
 * getLocalIp and buildWebUrl then produce the localhost URL that is loaded and a LAN-address URL
 * stored as App.webServer.debugUrl. startWebview touches the WebView, so it has to run on the UI
 * thread.
 */
package com.alnolin.flipper.flipperandroid

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alnolin.flipper.flipperandroid.helpers.SentryHelper
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private const val TAG = "HostApp"

class HostApp(private val mainActivity: MainActivity) {
    companion object {
        /**
         * Resource name WebView lists in PermissionRequest.resources for microphone capture; it is
         * both the match key in onPermissionRequest and the only resource ever granted.
         */
        const val WEBKIT_AUDIO_PERMISSION = "android.webkit.resource.AUDIO_CAPTURE"
    }

    /**
     * Main-thread scope, so grant and deny are called on the UI thread; the SupervisorJob keeps
     * one failed child from cancelling the scope for later requests.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private fun handleWebViewAudioPermissionRequest(request: PermissionRequest) {
        // The callback returns at once while ensureAudioPermission is awaited here; the request is
        // answered later, granting only the audio resource even if the page asked for more.
        uiScope.async {
            val hasPermission = mainActivity.permissionManager.ensureAudioPermission()
            if (hasPermission) {
                request.grant(arrayOf(WEBKIT_AUDIO_PERMISSION))
            } else {
                request.deny()
            }
        }
    }

    fun startWebview(webview: WebView, webPort: Int, wsPort: Int, onDone: () -> Unit) {
        SentryHelper.setUserAgent(webview.settings.userAgentString)
        // Cache and history are wiped first, so LOAD_CACHE_ELSE_NETWORK below can only reuse
        // entries cached after this start, and the first load comes from the server.
        webview.clearCache(true)
        webview.clearHistory()
        webview.settings.javaScriptCanOpenWindowsAutomatically = true
        val externalWebUrl: String? = null
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webview.webChromeClient = object : FlipperWebChromeClient(mainActivity, webview) {
            override fun onPermissionRequest(request: PermissionRequest?) {
                FlipperLogger.d(TAG, "onPermissionRequest")
                request?.let { permission ->
                    if (permission.resources?.contains(WEBKIT_AUDIO_PERMISSION) == true) {
                        handleWebViewAudioPermissionRequest(permission)
                    }
                }
            }
        }

        WebView.setWebContentsDebuggingEnabled(false)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.allowUniversalAccessFromFileURLs = true
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                FlipperLogger.d(TAG, "onPageFinished: $url")
                // Runs on every finished page load, including reloads and navigations, not only
                // the first.
                onDone()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                FlipperLogger.d(TAG, "onPageStarted url=$url")
            }

            private fun removeQueryParams(url: String): String {
                return if (url.contains("?")) {
                    url.split("?")[0]
                } else {
                    url
                }
            }

            // Masks the port number so reported URLs group together
            fun Uri.replacePort(): String {
                val url = this.toString()
                val portStr = this.port.toString()
                return url.replaceFirst(portStr, "PORT")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                FlipperLogger.d(TAG, "onReceivedError url:${request?.url} errorCode: ${error?.errorCode}  description: ${error?.description}")
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Only the query-free URL is reported, on GlobalScope so the callback is not held
                // up; the base call then applies WebView's default handling, which cancels the
                // load.
                error?.url?.let { GlobalScope.launch { SentryHelper.capture(TAG, "sslError ${removeQueryParams(it)}") } }

                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                request?.url?.let {
                    // Favicon misses go to the base handler without a report.
                    if (it.lastPathSegment == "favicon.ico") {
                        return super.onReceivedHttpError(view, request, errorResponse)
                    }
                    GlobalScope.launch {
                        SentryHelper.capture(
                            TAG,
                            "httpError method=${request.method} url=${it.replacePort()} statusCode=${errorResponse?.statusCode}"
                        )
                    }
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }

            // Returning false after a crash lets the system end the app as for an unhandled
            // renderer crash; returning true after a memory kill tells WebView the app has dealt
            // with the loss.
            override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
                if (detail.didCrash()) {
                    GlobalScope.launch { SentryHelper.capture(TAG, "The WebView rendering process crashed!") }
                    return false
                } else {
                    GlobalScope.launch { SentryHelper.capture(TAG, "System killed the WebView rendering process to reclaim memory. Recreating...") }
                    // The dead view can't be used again: it is dropped and the activity builds
                    // its views and the page anew.
                    (view?.parent as? ViewGroup)?.removeView(view)
                    view?.destroy()
                    mainActivity.recreate()
                }
                return true
            }
        }
        // First non-loopback IPv4 address, or null; it feeds only the debug URL and the stored
        // debugUrl, while the page itself loads through localhost.
        val localhost = getLocalIp()
        val port = if (externalWebUrl != null) {
            8080
        } else {
            webPort
        }
        val urlPath = if (externalWebUrl != null) {
            ""
        } else {
            "index.html"
        }
        val debugWebUrl = localhost?.let { "http://$it:$webPort/debug" }
        val loadUrl = buildWebUrl(
            "localhost",
            urlPath,
            port,
            webPort,
            wsPort,
            debugWebUrl,
            SentryHelper.isEnabled(mainActivity)
        )
        FlipperLogger.d(TAG, "Loading URL: $loadUrl")
        webview.loadUrl(loadUrl)
        FlipperLogger.d(TAG, "Debug URL: $debugWebUrl" )
        // Same query without debugUrl, with the LAN address in webUrl and wsUrl; empty when no
        // address was found.
        App.webServer.debugUrl = (
            localhost?.let { buildWebUrl(it, urlPath, port, webPort, wsPort,
                null,
                SentryHelper.isEnabled(mainActivity)) } ?: ""
        )
    }

    private fun buildWebUrl(
        localhost: String,
        urlPath: String,
        port: Int,
        webPort: Int,
        wsPort: Int,
        debugUrl: String?,
        sentryEnabled: Boolean
    ): String {
        val builder = Uri.parse("http://localhost:$port/$urlPath")
            .buildUpon()
        builder.appendQueryParameter("appId", BuildConfig.APP_ID)
        builder.appendQueryParameter("defaultLanguage", BuildConfig.DEFAULT_LANGUAGE)
        builder.appendQueryParameter("webUrl", "http://$localhost:$webPort")
        builder.appendQueryParameter("wsUrl", "ws://$localhost:$wsPort")
        builder.appendQueryParameter("fullVersion", BuildConfig.FULL_VERSION)
        // Parameter left out, not sent empty, when debugUrl is null.
        debugUrl?.let {
            builder.appendQueryParameter("debugUrl", debugUrl)
        }
        builder.appendQueryParameter("sentryEnabled", if (sentryEnabled) "1" else "0")
        return builder.build().toString()
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback; any exception while reading them yields null, the same as finding
     * none.
     */
    private fun getLocalIp(): String? {
        return try {
            NetworkInterface.getNetworkInterfaces().iterator().forEach { networkInterface ->
                networkInterface.inetAddresses.iterator().forEach { address ->
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress
                    }
                }
            }
            null
        } catch (_: Exception) {
            null
        }
    }
}
