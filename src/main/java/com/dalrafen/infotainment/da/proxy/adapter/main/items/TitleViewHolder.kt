/*
 * Shows a TitleItem's text and, when textRight is set, a right-hand view that runs the item's
 * callback on tap. update reapplies only the title text from TEXT_KEY, with a missing key giving
 * an empty title, and leaves the right-hand view as bind set it.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class TitleViewHolder(private val view: View) : BaseViewHolder(view) {
    private fun setText(text: String) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = text
    }

    /**
     * When textRight is null the right-hand view is hidden; it shows again for an item that has
     * one.
     */
    override fun bind(item: BaseItem) {
        (item as? TitleItem)?.let {
            setText(it.text)
            itemView.findViewById<TextView>(R.id.tvTitleViewAll).visibility =
                if (it.textRight == null) View.GONE else View.VISIBLE
            // With a null textRight the earlier click listener and text stay on the view, but a
            // GONE view takes no taps.
            it.textRight?.let { text ->
                itemView.findViewById<TextView>(R.id.tvTitleViewAll).text = text
                itemView.findViewById<TextView>(R.id.tvTitleViewAll).setOnClickListener { _ ->
                    it.callback()
                }
            }
        }
    }

    override fun update(bundle: Bundle) {
        val text = bundle.getString(TitleItem.TEXT_KEY, "")
        setText(text)
    }

}
