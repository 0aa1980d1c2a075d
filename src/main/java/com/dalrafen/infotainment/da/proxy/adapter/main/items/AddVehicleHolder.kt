/*
 * Binds the add-vehicle row so that tapping anywhere on it runs the item's callback, while payload
 * updates change nothing.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class AddVehicleHolder(view: View) : BaseViewHolder(view) {
    override fun update(bundle: Bundle) {

    }

    override fun bind(item: BaseItem) {

        // The cast runs only at click time, so an item other than AddVehicleItem throws
        // ClassCastException when tapped.
        itemView.setOnClickListener {
            (item as AddVehicleItem).callback()
        }

    }
}
