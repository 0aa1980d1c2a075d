/*
 * Shows a button whose label switches between the save and edit strings according to an editable
 * flag. bind reads the flag from a SaveUserDataItem and wires a toggling click, while update reads
 * it from a change payload bundle.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class SaveUserDataHolder(view: View) : BaseViewHolder(view) {


    private fun setEditable(isEditable: Boolean) {
        if (isEditable) {
            itemView.findViewById<TextView>(R.id.save_user_data_button).text = itemView.context.getString(R.string.my_profile_save)
        } else {
            itemView.findViewById<TextView>(R.id.save_user_data_button).text = itemView.context.getString(R.string.my_profile_edit)
        }
    }

    /**
     * The click is attached only when the item is a SaveUserDataItem. Each click flips the flag
     * stored on the item itself, updates the label and reports the new value: for example, false
     * becomes true, the label reads save, and callback receives true.
     */
    private fun setOnClickListener(item: SaveUserDataItem?) = item?.let {
        itemView.setOnClickListener {
            item.let {
                item.isEditable = !item.isEditable
                setEditable(item.isEditable)
                item.callback(item.isEditable)
            }
        }
    }

    override fun bind(item: BaseItem) {
        val castedItem = (item as? SaveUserDataItem)
        setEditable(castedItem?.isEditable ?: false)
        setOnClickListener(castedItem)
    }

    override fun update(bundle: Bundle) {
        // A payload without the key yields false, which shows the edit label.
        val isEditable = bundle.getBoolean(SaveUserDataItem.IS_EDITABLE, false)
        setEditable(isEditable)
    }

}
