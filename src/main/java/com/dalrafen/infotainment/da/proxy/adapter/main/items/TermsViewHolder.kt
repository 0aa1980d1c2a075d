/*
 * Shows a TermsItem as a title, a subtitle and an optional bottom divider. bind copies all three
 * from the item, and update applies the same three from a Bundle keyed by TermsItem's constants,
 * so both paths leave the row in the same state for the same values.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class TermsViewHolder(private val view: View) : BaseViewHolder(view) {

    private fun setTitle(text: String) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = text
    }

    private fun setSubtitle(text: String) {
        itemView.findViewById<TextView>(R.id.tvSubtitle).text = text
    }

    /**
     * GONE rather than INVISIBLE, so the hidden divider takes no layout space.
     */
    private fun setDivider(isVisible: Boolean) {
        if (isVisible) itemView.findViewById<View>(R.id.vBottomDivider).visibility = View.VISIBLE
        else itemView.findViewById<View>(R.id.vBottomDivider).visibility = View.GONE
    }

    /**
     * Any other item type leaves the views untouched.
     */
    override fun bind(item: BaseItem) {
        (item as? TermsItem)?.let {
            setTitle(it.title)
            setSubtitle(it.subtitle)
            setDivider(it.isDividerVisible)
        }
    }

    override fun update(bundle: Bundle) {
        val title = bundle.getString(TermsItem.TITLE, "")
        setTitle(title)
        val subtitle = bundle.getString(TermsItem.SUBTITLE, "")
        setSubtitle(subtitle)
        // A missing divider key reads as false, so the divider is hidden.
        val isDividerVisible = bundle.getBoolean(TermsItem.DIVIDER_VISIBILITY)
        setDivider(isDividerVisible)
    }
}
