/*
 * List item for the add-vehicle row, holding only its id and a click callback that defaults to a
 * no-op.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle

import androidx.core.os.bundleOf

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class AddVehicleItem(
    id: String
) : BaseItem(id) {

    var callback: () -> Unit = {}

    /**
     * Always equal, so this row never counts as changed.
     */
    override fun areContentsTheSame(item: BaseItem): Boolean {
        return true
    }

    override fun getChangePayload(item: BaseItem): Bundle {
        return bundleOf()
    }


}
