/*
 * Shows a TutorialItem as a title, subtitle and icon, with a learn-more view wired to the item's
 * callback. bind sets all four. update reapplies the three content fields from a Bundle keyed by
 * TutorialItem's constants and keeps the click listener from the last bind.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class TutorialViewHolder(private val view: View) : BaseViewHolder(view) {
    private fun setTitle(text: String) {
        itemView.findViewById<TextView>(R.id.tutorial_title).text = text
    }

    private fun setSubtitle(text: String) {
        itemView.findViewById<TextView>(R.id.tutorial_subtitle).text = text
    }

    private fun setIcon(iconId: Int) {
        itemView.findViewById<ImageView>(R.id.tutorial_icon).setImageResource(iconId)
    }

    override fun bind(item: BaseItem) {
        (item as? TutorialItem)?.let {
            setTitle(it.title)
            setSubtitle(it.subtitle)
            setIcon(it.iconId)
            // The listener captures this item, so each bind replaces the previous item's callback.
            itemView.findViewById<TextView>(R.id.tutorial_learn_more).setOnClickListener { _ ->
                it.callback()
            }
        }
    }

    override fun update(bundle: Bundle) {
        val title = bundle.getString(TutorialItem.TITLE, "")
        setTitle(title)
        val subtitle = bundle.getString(TutorialItem.SUBTITLE, "")
        setSubtitle(subtitle)
        // A missing ICON key reads as 0 and is passed to setImageResource as is.
        val icon = bundle.getInt(TutorialItem.ICON)
        setIcon(icon)
    }

}
