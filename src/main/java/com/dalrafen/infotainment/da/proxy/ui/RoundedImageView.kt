/*
 * Clips the view's drawing to a rounded rectangle.
 */
package com.dalrafen.infotainment.da.proxy.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose picture is clipped to rounded corners (app icons in item_hor_app_card).
 */
class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Computed from the current size at each outline request; the radius is converted
                // from dp, so at density 2.0 the 12 dp corner is 24 px.
                outline.setRoundRect(0, 0, view.width, view.height, CORNER_RADIUS_DP * resources.displayMetrics.density)
            }
        }
        // Without this the outline shapes only the shadow, not the drawing.
        clipToOutline = true
    }

    companion object {
        private const val CORNER_RADIUS_DP = 12f
    }
}
