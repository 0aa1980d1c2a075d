/*
 * Shows a small popup bubble with a scrolling title above and to the right of an anchor view, then
 * hides it after a delay. The init block inflates item_tooltip once, and every show reuses the
 * same PopupWindow and views. show calls preShow to reset the window flags, measures the content,
 * places it from the anchor's screen rectangle and dp padding, and posts autoDismiss on the
 * anchor. dismiss closes the window directly.
 */
package com.dalrafen.infotainment.da.proxy.ui.popUpDialogs

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.dalrafen.infotainment.da.proxy.R

class Tooltip(context: Context) {
    private val mWindowManager: WindowManager
    private val mWindow: PopupWindow

    private var mView: View?
    private val layoutInflater: LayoutInflater
    private var tvTitle: TextView?
    private var tvSubtitle: TextView?
    private val autoDismiss = Runnable { dismiss() }

    init {

        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWindow = PopupWindow(context)
        layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = layoutInflater.inflate(R.layout.item_tooltip, null)

        // dismiss the popup window when touched
        mWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // View elevation is given in pixels, so this value of 10 is not scaled by screen density.
        mView?.elevation = elevation
        mWindow.contentView = mView

        tvTitle = mView?.findViewById(R.id.tvTitle)
        tvSubtitle = mView?.findViewById(R.id.tvSubtitle)
        // The scrolling movement method and the selected state let a long title scroll, and show
        // caps its height through maxHeight.
        tvTitle?.movementMethod = ScrollingMovementMethod.getInstance();
        tvTitle?.isSelected = true
    }

    fun show(anchor: View) {
        preShow()

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorRect = Rect(
            location[0], location[1], location[0] + anchor.width, location[1]
                    + anchor.height
        )

        tvSubtitle?.visibility = View.GONE

        // Unspecified specs let the content take its natural size, and the y position needs that
        // height before the window is shown.
        mView?.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val viewHeight = mView?.measuredHeight ?: 0

        @Suppress("DEPRECATION")
        val screenHeight = mWindowManager.defaultDisplay.height

        // The 25 dp and 12 dp constants become pixels here; at density 2.0 they give 50 and 24.
        val paddingX =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingX,
                anchor.context.resources.displayMetrics
            ).toInt()
        val paddingY =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingY,
                anchor.context.resources.displayMetrics
            ).toInt()

        // The bubble's bottom lands paddingY below the anchor's top. With top 400, height 100 and
        // paddingY 24, yPos is 324, and on a 1080 pixel screen maxHeight becomes 756.
        val yPos = anchorRect.top - viewHeight + paddingY
        val xPos = anchorRect.right - paddingX

        tvTitle?.maxHeight = screenHeight - yPos
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos)
        // PopupWindow applies an animation style set while it is showing only from the next show
        // onward, so the first appearance uses the default animation.
        mWindow.animationStyle = android.R.style.Animation_Dialog

        // Auto-hides after three seconds; a new show cancels the earlier post, a manual dismiss
        // does not.
        anchor.removeCallbacks(autoDismiss)
        anchor.postDelayed(autoDismiss, tooltipDelay)
    }

    private fun preShow() {
        // An unset view would leave the window with no content, so show stops here with an
        // exception.
        if (mView == null) throw IllegalStateException("view undefined")

        // this is how to transfer the contents of the popup into the PopupWindow
        mWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        mWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        mWindow.isTouchable = true
        mWindow.isFocusable = false
        mWindow.isOutsideTouchable = true
        mWindow.contentView = mView
    }

    fun dismiss() {
        mWindow.dismiss()
    }

    companion object {
        private const val paddingX = 25f
        private const val paddingY = 12f
        private const val elevation = 10f
        private const val tooltipDelay = 3000L
    }
}
