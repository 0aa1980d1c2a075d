package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class SelectVehicleViewHolder( private val view:View): BaseViewHolder(view)  {

    private fun setText(text: String)  {
        view.findViewById<TextView>(R.id.tvTitle).text = text
    }
    private fun setSelection(state: Boolean)  {
        // Setting isChecked fires any listener already attached, so an update invokes the
        // callback of the item last bound, with its vin.
        view.findViewById<CheckBox>(R.id.cbSelector).isChecked = state
    }

    private fun setListener(item: SelectVehicleItem)  {
        // Replaces the previous listener; the callback receives the vin captured at bind, not one
        // from later payloads.
        view.findViewById<CheckBox>(R.id.cbSelector).setOnCheckedChangeListener { _, isChecked ->
            item.callback.invoke(item.vin, isChecked)
        }
    }

    override fun bind(item: BaseItem) {
        val castedItem = (item as? SelectVehicleItem)
        // A mismatched item leaves the row showing stale text, selection and listener.
        if (castedItem != null) {
            setText(castedItem.text)
            // The previous item's listener goes first, so restoring this selection reports nothing.
            view.findViewById<CheckBox>(R.id.cbSelector).setOnCheckedChangeListener(null)
            setSelection(castedItem.isSelected)
            setListener(castedItem)
        }
    }

    override fun update(bundle: Bundle) {
        // Missing keys fall back to empty text and unchecked.
        val text = bundle.getString(SelectVehicleItem.TEXT, "")
        setText(text)
        val isSelected = bundle.getBoolean(SelectVehicleItem.IS_SELECTED, false)
        setSelection(isSelected)
    }

}
