/*
 * Hosts two stacked WebViews, a splash and the main app, and sequences startup. setupLayout saves
 * any project from the launch intent and loads the splash page; when that finishes the splash
 * fades in and content is validated. setupWebView then starts the WebSocket server, then the web
 * server, and hands both ports to HostApp.startWebview, which reveals the main view once its page
 * loads. Lifecycle changes, back presses, keyboard height and newly opened project files reach the
 * web app as RPC notifications through App.wsServer, and activity and permission results are
 * passed on to activityManager and permissionManager.
 */
package com.alnolin.flipper.flipperandroid

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.alnolin.flipper.flipperandroid.clientrpcapi.DeviceType
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostKeyboardOverlayParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostLifecycleBackgroundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyHostLifecycleForegroundParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyMenuNavigateHistoryParams
import com.alnolin.flipper.flipperandroid.clientrpcapi.RPCNotifyProjectsRequestOpenParams
import com.alnolin.flipper.flipperandroid.connectionmanager.ConnectionManager
import com.alnolin.flipper.flipperandroid.content.ContentHandler
import com.alnolin.flipper.flipperandroid.helpers.ActivityManager
import com.alnolin.flipper.flipperandroid.helpers.DeviceHelper
import com.alnolin.flipper.flipperandroid.helpers.HeightProvider
import com.alnolin.flipper.flipperandroid.helpers.PermissionManager
import com.alnolin.flipper.flipperandroid.projects.ProjectHandler
import com.alnolin.flipper.flipperandroid.server.RPCNotification
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val TAG = "MainActivity"

class MainActivity : AppCompatActivity() {
    /**
     * Both views are created in setupContentView, which onCreate calls first; being lateinit,
     * reading them earlier throws.
     */
    lateinit var mainWebView: WebView
    lateinit var splashWebView: WebView

    /**
     * Built with this activity before onCreate runs; HostApp only stores the reference and uses it
     * later for permissions, recreate and Sentry checks.
     */
    val hostApp = HostApp(this)
    val permissionManager = PermissionManager(this)
    val activityManager = ActivityManager(this)
    /**
     * IO scope used for the storage permission retry in persistInitialProject.
     */
    private val bgScope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView()
        // On recreation the fresh views try to restore saved state, splash first; setupLayout runs
        // again only if neither view restores, restoreState returning null on failure.
        if (savedInstanceState != null) {
            if (splashWebView.restoreState(savedInstanceState) == null) {
                if (mainWebView.restoreState(savedInstanceState) == null) {
                    setupLayout()
                }
            }
        } else {
            setupLayout()
        }
        setDeviceOrientation()
    }

    private fun setupContentView() {
        splashWebView =
            WebView(this).apply {
                // The splash runs with JavaScript and DOM storage off on a software layer; it
                // starts transparent, so the container's primary color shows until onPageFinished
                // fades it in.
                setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
                settings.javaScriptEnabled = false
                settings.domStorageEnabled = false
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundResource(R.color.colorPrimary)
                alpha = 0f
            }

        mainWebView =
            WebView(this).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundResource(R.color.backgroundGrey)
                if (Build.VERSION.SDK_INT >= 26) {
                    setDefaultFocusHighlightEnabled(false)
                }
                // Also transparent; added last, it sits above the splash and becomes visible only
                // when startWebview's onDone sets alpha to 1.
                alpha = 0f
            }

        val container =
            FrameLayout(this).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setBackgroundResource(R.color.colorPrimary)
                addView(splashWebView)
                addView(mainWebView)
            }

        setContentView(container)
    }

    override fun onResume() {
        super.onResume()
        // Sent on GlobalScope so the lifecycle callback does not wait on the socket; the
        // connection lost timer is reset before the foreground notice.
        GlobalScope.launch {
            App.wsServer.resetConnectionLostTimer()
            App.wsServer.notify(
                RPCNotification.HostLifecycleForeground(
                    RPCNotifyHostLifecycleForegroundParams(emptyMap())
                )
            )
        }
    }

    override fun onPause() {
        super.onPause()
        GlobalScope.launch {
            App.wsServer.notify(
                RPCNotification.HostLifecycleBackground(
                    RPCNotifyHostLifecycleBackgroundParams(
                    emptyMap()
                )))
        }
    }

    private fun setDeviceOrientation() {
        // Only tablets are fixed to landscape, either way round by sensor; other device types keep
        // the default orientation.
        if (DeviceHelper.getDeviceType(this) == DeviceType.Tablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    private fun setupLayout() {
        // The launch intent's project is saved before the splash loads; true allows one storage
        // permission request if the first save fails.
        persistInitialProject(intent?.data, true)

        val splashUri = "file:///android_asset/web/splash.html"
        splashWebView.webViewClient =
            object : WebViewClient() {
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    FlipperLogger.d(TAG, "onPageStarted: $url")
                    super.onPageStarted(view, url, favicon)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Any load error on the splash asset throws from the WebView callback, ending
                    // the app.
                    throw Exception("Splash not loaded(${error?.description}) Validate that  '${splashUri}' exists.")
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                    FlipperLogger.d(TAG, "onPageFinished: $url")
                    super.onPageFinished(view, url)
                    // The fade lasts the platform's short animation time; content is validated
                    // only after the fade ends, and setupWebView runs in the validation callback.
                    val shortAnimationDuration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)
                    splashWebView.animate().alpha(1f).setDuration(shortAnimationDuration.toLong()).withEndAction {
                        FlipperLogger.d(TAG, "Validating content")
                        ContentHandler.validateContent(this@MainActivity) {
                            setupWebView()
                        }
                    }
                }
            }
        splashWebView.loadUrl(splashUri)
    }

    internal fun setupWebView() {
        // Steps are nested: the web server starts only after the WebSocket server reports its
        // port, and the main view is set up only once both ports are known. mainWebView.post moves
        // the WebView calls onto the UI thread, since this coroutine runs on Dispatchers.Default.
        GlobalScope.launch {
            App.wsServer.start(
                this@MainActivity,
                cb = { wsPort ->
                    App.webServer.start(
                        this@MainActivity,
                        cb = { webPort ->
                            mainWebView.post {
                                hostApp.startWebview(mainWebView, webPort, wsPort) {
                                    mainWebView.alpha = 1f
                                    // onDone fires on each page finish, so every reload or
                                    // navigation in the main view creates another HeightProvider.
                                    this@MainActivity.initHeightProvider()
                                }
                            }
                        }
                    )
                }
            )
        }
    }

    internal fun initHeightProvider() {
        HeightProvider(
            this,
            object : HeightProvider.HeightListener {
                // Sends the keyboard overlay height together with the main view's current height,
                // both as doubles.
                override fun onHeightChanged(height: Int) {
                    GlobalScope.launch {
                        App.wsServer.notify(
                            RPCNotification.HostKeyboardOverlay(
                                RPCNotifyHostKeyboardOverlayParams(
                                    height.toDouble(),
                                    mainWebView.height.toDouble()
                                )
                            )
                        )
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        // Connections are closed and the App-wide servers stopped before the base call, on every
        // destroy, including the recreate started from HostApp.
        ConnectionManager.closeAllConnections()
        App.wsServer.stop()
        App.webServer.stop()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The base method is not called, so Back never finishes the activity; instead the web app
        // is asked to step one entry back in its history (-1.0).
        GlobalScope.launch {
            App.wsServer.notify(
                RPCNotification.MenuNavigateHistory(
                    RPCNotifyMenuNavigateHistoryParams(-1.0)
                )
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.data != null) {
            // A project received while running is saved without the permission retry, and the
            // returned path is sent to the web app to open.
            val path = ProjectHandler.persistInitialProject(this, intent.data!!)
            GlobalScope.launch {
                App.wsServer.notify(
                    RPCNotification.ProjectsRequestOpen(
                        RPCNotifyProjectsRequestOpenParams(listOf(path!!))
                    )
                )
            }
        }
    }

    /**
     * True when the project was saved; only FileNotFoundException maps to false, and any other
     * exception reaches the caller.
     */
    private fun persistInitialProjectTrySave(
        activity: MainActivity,
        uri: Uri
    ): Boolean {
        return try {
            ProjectHandler.persistInitialProject(activity, uri)
            true
        } catch (e: FileNotFoundException) {
            false
        }
    }

    private fun persistInitialProject(
        data: Uri?,
        withPermission: Boolean
    ) {
        if (data != null) {
            // On failure with withPermission true, storage permission is requested on the IO scope
            // and the save retried once with false, so a second failure stops without asking
            // again; a denial leaves the project unsaved.
            if (!persistInitialProjectTrySave(this, data)) {
                if (withPermission) {
                    bgScope.launch {
                        val isGranted = permissionManager.ensureExternalStoragePermission()
                        if (isGranted) {
                            persistInitialProject(data, false)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        FlipperLogger.d(TAG, "onActivityResult requestCode=$requestCode resultcode=$resultCode")
        // Logged, then forwarded whole to activityManager.
        activityManager.handleActivityResult(requestCode, resultCode, data)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        FlipperLogger.d(TAG, "onRequestPermissionsResult requestCode=$requestCode")
        // Logged, then forwarded to permissionManager after the base handling.
        permissionManager.handlePermissionsResult(requestCode, permissions, grantResults)
    }
}
