/*
 * Measures the on-screen keyboard height by showing a transparent popup, zero pixels wide and full
 * height, whose window resizes for soft input. It reports each change to a HeightListener. On each
 * global layout, the bottom of the visible frame is compared with the largest bottom seen so far,
 * and the gap is the keyboard height. Showing the popup is posted to the decor view, so it runs
 * later on the UI thread and not inside the constructor.
 */
package com.alnolin.flipper.flipperandroid.helpers

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

class HeightProvider(activity: Activity, private val listener: HeightListener) : PopupWindow(activity),
    ViewTreeObserver.OnGlobalLayoutListener {
    private var heightMax: Int = 0
    private val rootView: View = View(activity)
    private var currentHeight = 0

    interface HeightListener {
        fun onHeightChanged(height: Int)
    }

    init {
        contentView = rootView
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes this window shrink when the
        // keyboard appears, and that shrink is what the visible frame shows.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED

        if (!isShowing) {
            val rootLayout = activity.window.decorView

            rootLayout.post { showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0) }
        }
    }

    override fun onGlobalLayout() {
        val visibleFrameRect = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrameRect)

        // heightMax only grows, so it keeps the tallest bottom edge observed.
        if (visibleFrameRect.bottom > heightMax) {
            heightMax = visibleFrameRect.bottom
        }

        // For example, a max of 2000 and a current bottom of 1200 give 800, and a bottom back at
        // 2000 gives 0.
        val keyboardHeight = heightMax - visibleFrameRect.bottom

        // The listener is called only when the height changes, so repeated layouts at the same
        // height are quiet.
        if (keyboardHeight != currentHeight) {
            currentHeight = keyboardHeight
            listener.onHeightChanged(keyboardHeight)
        }
    }
}
