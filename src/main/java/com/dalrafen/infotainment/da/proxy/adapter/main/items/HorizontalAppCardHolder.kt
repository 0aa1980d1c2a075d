/*
 * Shows an app card with a text label and an icon sent as a Base64 string, decoded into a bitmap
 * each time it is set. bind fills both and sends clicks to the item's callback; update rewrites
 * only the fields whose keys appear in the payload Bundle.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder
import com.dalrafen.infotainment.da.proxy.ui.RoundedImageView

class HorizontalAppCardHolder(view: View) : BaseViewHolder(view) {

    private fun setText(text: String?) {
        itemView.findViewById<TextView>(R.id.tvText).text = text
    }

    private fun setIcon(base64: String?) {
        itemView.findViewById<RoundedImageView>(R.id.ivIcon).setImageBitmap(base64?.toBitmap())
    }

    override fun bind(item: BaseItem) {

        // Other item types are skipped, so the view keeps whatever text, icon and listener it
        // showed before.
        if (item is HorizontalAppCardItem) {
            setText(item.text)
            setIcon(item.icon)
            itemView.setOnClickListener {
                item.callback()
            }
        }

    }

    override fun update(bundle: Bundle) {

        // A key stored with a null value still passes containsKey, so it clears the text or icon.
        if (bundle.containsKey(HorizontalAppCardItem.TEXT_KEY)) {
            setText(bundle.getString(HorizontalAppCardItem.TEXT_KEY))
        }

        if (bundle.containsKey(HorizontalAppCardItem.ICON_KEY)) {
            setIcon(bundle.getString(HorizontalAppCardItem.ICON_KEY))
        }

    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null for bytes that are not an image, which clears the icon.
     */
    private fun String.toBitmap(): Bitmap? {
        val decodedBytes = Base64.decode(this, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }
}
