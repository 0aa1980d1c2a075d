/*
 * Shows an expandable question-and-answer row. bind fills the title and subtitle, applies the
 * item's open or closed state, and sets a click handler that flips the state stored on the
 * FAQItem, animates it, then runs the item's callback. update rewrites only the texts from a
 * Bundle keyed by FAQItem.TITLE and FAQItem.SUBTITLE, leaving the state and the listener alone.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder
import com.dalrafen.infotainment.da.proxy.utils.AnimationUtils.slideDown
import com.dalrafen.infotainment.da.proxy.utils.AnimationUtils.slideUp

class FAQHolder(view: View) : BaseViewHolder(view) {

    private fun setTitle(text: String) {
        itemView.findViewById<TextView>(R.id.title).text = text
    }

    private fun setSubTitle(text: String) {
        itemView.findViewById<TextView>(R.id.subtitle).text = text
    }

    /**
     * OPEN slides the subtitle down and turns the arrow to 90 degrees; CLOSED slides it up and
     * back to 0; null does nothing. Rotation targets are absolute, so reapplying the same state
     * keeps the arrow where it is.
     */
    private fun setState(state: FAQItem.ItemState?) {

        when (state) {

            FAQItem.ItemState.OPEN -> {

                itemView.findViewById<TextView>(R.id.subtitle).slideDown()

                // Both states set the same transparent background.
                itemView.findViewById<ConstraintLayout>(R.id.faq_layout)
                    .setBackgroundColor(itemView.resources.getColor(android.R.color.transparent,null))
                itemView.findViewById<ImageView>(R.id.ivArrow).animate().rotation(90F).start()

            }

            FAQItem.ItemState.CLOSED -> {

                itemView.findViewById<TextView>(R.id.subtitle).slideUp()


                itemView.findViewById<ConstraintLayout>(R.id.faq_layout)
                    .setBackgroundColor(itemView.resources.getColor(android.R.color.transparent,null))
                itemView.findViewById<ImageView>(R.id.ivArrow).animate().rotation(0F).start()

            }
            else -> {

            }

        }
    }

    override fun bind(item: BaseItem) {

        (item as? FAQItem).let {
            // The plain let also runs when the cast fails, so a non-FAQItem shows an empty title
            // and subtitle.
            setTitle(it?.title ?: "")
            setSubTitle(it?.subTitle ?: "")
            itemView.setOnClickListener { _ ->
                // Each click toggles the item between open and closed
                (item as? FAQItem)?.let { faqItem ->

                    faqItem.state = when (faqItem.state) {
                        FAQItem.ItemState.CLOSED -> {
                            FAQItem.ItemState.OPEN
                        }
                        else -> {
                            FAQItem.ItemState.CLOSED
                        }
                    }
                }
                // The state is shown after the toggle and before the callback, so the callback
                // runs with the new state already stored and visible.
                setState((item as? FAQItem)?.state)
                (item as? FAQItem)?.callback?.invoke()
            }
            setState((item as? FAQItem)?.state)
        }

    }

    override fun update(bundle: Bundle) {

        // getString with a default gives "" when the key is missing or holds null.
        bundle.getString(FAQItem.TITLE, "").let {
            setTitle(it)
        }

        bundle.getString(FAQItem.SUBTITLE, "").let {
            setSubTitle(it)
        }

    }
}
