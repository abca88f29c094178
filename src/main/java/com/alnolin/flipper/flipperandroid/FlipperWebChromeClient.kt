/*
 * Swaps the page's full-screen custom view in and out over the activity's window. onShowCustomView
 * saves the decor view's system UI flags and the requested orientation, adds the view to the decor
 * view and turns on immersive full screen. onHideCustomView undoes each step, then tells WebView
 * through the stored callback. The four fields hold the state shared by the two calls, and a
 * non-null mCustomView means a custom view is showing.
 */
package com.alnolin.flipper.flipperandroid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Shows custom views requested by the web content in full screen over the activity's decor view.
 */
open class FlipperWebChromeClient(val mainActivity: MainActivity, val webView: WebView): WebChromeClient() {
    private var mCustomView: View? = null
    private var mCustomViewCallback: CustomViewCallback? = null
    private var mOriginalOrientation: Int = 0
    private var mOriginalSystemUiVisibility: Int = 0

    override fun getDefaultVideoPoster(): Bitmap? {
        // Returns a poster only while a custom view is attached, and null otherwise.
        return if (mCustomView == null) null else BitmapFactory.decodeResource(mainActivity.resources, R.attr.checkboxStyle)
    }

    /**
     * Must only follow onShowCustomView. The callback is read with !!, so calling this without one
     * stored throws NullPointerException.
     */
    override fun onHideCustomView() {
        (mainActivity.window.decorView as FrameLayout).removeView(this.mCustomView)
        this.mCustomView = null
        mainActivity.window.getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility)
        mainActivity.setRequestedOrientation(this.mOriginalOrientation)
        this.mCustomViewCallback!!.onCustomViewHidden()
        this.mCustomViewCallback = null
        webView.clearFocus()
    }

    override fun onShowCustomView(
        view: View,
        callback: CustomViewCallback
    ) {
        // A second show request while a view is up hides the current view instead, and the new
        // view is never attached.
        if (this.mCustomView != null) {
            onHideCustomView()
            return
        }
        this.mCustomView = view
        // Saved before the flags below change, so onHideCustomView can restore them.
        this.mOriginalSystemUiVisibility = mainActivity.window.getDecorView().getSystemUiVisibility()
        this.mOriginalOrientation = mainActivity.getRequestedOrientation()
        this.mCustomViewCallback = callback
        (mainActivity.window.decorView as FrameLayout).addView(mCustomView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        )
        mainActivity.window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        )
    }
}
