/*
 * Renders a SettingsNestedItem's text and, on tap, passes the text currently shown to that item's
 * callback.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class SettingsNestedViewHolder(private val view: View) : BaseViewHolder(view) {
    private fun setText(text: String) {
        view.findViewById<TextView>(R.id.tvTitle).text = text
    }

    override fun bind(item: BaseItem) {
        (item as? SettingsNestedItem)?.let { titleItem ->
            setText(titleItem.text)
            view.setOnClickListener {
                // Reads the TextView rather than titleItem.text, so after an update payload the
                // callback receives the new text while titleItem is still the item from bind.
                view.findViewById<TextView>(R.id.tvTitle).text.toString().also {
                    titleItem.callback.invoke(it)
                }
            }
        }
    }

    /**
     * Changes only the text; the click listener keeps the callback of the item passed to bind.
     */
    override fun update(payload: Bundle) {
        payload.getString(SettingsNestedItem.TEXT_KEY, "").also {
            setText(it)
        }
    }
}
