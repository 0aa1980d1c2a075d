/*
 * Describes a selectable vehicle row with its label, vin and checked state, plus a callback that
 * receives the vin and the new checked state. The diff methods compare these three values and pack
 * them into a payload bundle, which the view holder's update unpacks.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class SelectVehicleItem(id: String) : BaseItem(id) {

    var text: String = ""
    var vin: String = ""
    var isSelected: Boolean = false
    var callback: (String, Boolean) -> Unit =  { _,_ -> }


    /**
     * Text, vin and isSelected must all match, so a different callback alone counts as no change.
     * The unchecked cast throws on any other item type.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {
        val vehicleItem = item as SelectVehicleItem
        return text == vehicleItem.text &&
                vin == vehicleItem.vin &&
                isSelected == vehicleItem.isSelected
    }

    override fun getChangePayload(item: BaseItem): Bundle = Bundle().apply {
        val vehicleItem = item as SelectVehicleItem
        // The text goes under the TEXT key, which the view holder reads back by the same constant.
        this.putString(TEXT, vehicleItem.text)
        this.putString(VIN, vehicleItem.vin)
        this.putBoolean(IS_SELECTED, vehicleItem.isSelected)
    }

    companion object {
        const val VIN = "VIN"
        const val TEXT = "PUSH_NOTIFICATION_TEXT"
        const val IS_SELECTED = "IS_SELECTED"
    }
}
