/*
 * Fades and slides a view in or out as a matched pair of ViewPropertyAnimator extensions. slideUp
 * leaves the view transparent, shifted down by its height and GONE, and slideDown animates back to
 * full alpha and zero offset while making it VISIBLE again.
 */
package com.dalrafen.infotainment.da.proxy.utils

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

object AnimationUtils {

    /**
     * Fades the view in and moves it back to its original position with DecelerateInterpolator
     */
    fun View.slideDown() {

        animate()
            .alpha (1.0f)
            .translationY (0.0f)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Set at start so a view hidden by slideUp is shown while it fades in rather
                    // than only after the animation ends.
                    visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * Fades the view out and moves it down by its height with AccelerateInterpolator, then hides it
     */
    fun View.slideUp() {

        animate()
            .alpha (0.0f)
            .translationY (height.toFloat())
            .setInterpolator(AccelerateInterpolator(1.4f))
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Only a completed animation hides the view; a cancelled one keeps its
                    // visibility and a partial alpha.
                    visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }
}
