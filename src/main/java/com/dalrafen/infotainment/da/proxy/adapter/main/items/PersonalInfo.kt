/*
 * Sets equal start and end margins, given in dp and truncated to whole pixels, on a TextView whose
 * layout params are ConstraintLayout params; other params throw ClassCastException.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalrafen.infotainment.da.proxy.utils.ContextExt.convertDpToPx

fun TextView.setHorizontalMargin(marginHorizontal: Float) {
    with(layoutParams as ConstraintLayout.LayoutParams) {
        marginStart = context.convertDpToPx(marginHorizontal).toInt()
        marginEnd = context.convertDpToPx(marginHorizontal).toInt()
        // Assigning the params back applies the new margins to the view.
        this@setHorizontalMargin.layoutParams = this
    }
}
