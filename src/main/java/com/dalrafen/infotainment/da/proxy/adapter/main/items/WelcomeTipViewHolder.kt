/*
 * Puts a tip's text into the tvTip view, either from a full item in bind or from a change Bundle
 * in update, with both going through setText.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class WelcomeTipViewHolder(private val view: View) : BaseViewHolder(view) {

    private fun setText(text: String) {
        itemView.findViewById<TextView>(R.id.tvTip).text = text
    }

    override fun bind(item: BaseItem) {
        // Items of other types leave the view unchanged.
        val tip = item as? WelcomeTipItem
        tip?.let {
            setText(tip.text)
        }
    }

    override fun update(bundle: Bundle) {
        // A missing TEXT_KEY yields "" and clears the shown text.
        val text = bundle.getString(WelcomeTipItem.TEXT_KEY, "")
        setText(text)
    }
}
