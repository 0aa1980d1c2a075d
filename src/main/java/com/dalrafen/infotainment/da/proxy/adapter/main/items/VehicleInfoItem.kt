/*
 * Holds one vehicle's display state in mutable fields and, for BaseItem, compares two instances
 * field by field and packs the newer one's values into a Bundle under the companion keys.
 * areContentsTheSame reports whether any field differs, and getChangePayload then carries every
 * field, changed or not, so any reader of the Bundle must use these same keys.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.net.Uri
import android.os.Bundle

import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem

class VehicleInfoItem(id: String) : BaseItem(id) {
    var isConnected = false
    var carDbId: Int = 0
    var carName = ""
    var carModelYear = ""
    var vin = ""
    var carModelVariant = ""
    var image: Uri? = null
    var iconId: Int = 0
    var modelText: Int = 0
    /**
     * Left out of both the comparison and the payload, so changing only this callback never counts
     * as a content change; the default ignores its Int.
     */
    var removeCallback: (Int) ->Unit = {_->}

    companion object {
        const val IS_CONNECTED = "IS_CONNECTED"
        const val CAR_DB_ID_KEY = "CAR_DB_ID_KEY"
        const val CAR_NAME_KEY = "CAR_NAME_KEY"
        const val MODEL_YEAR_KEY = "MODEL_YEAR_KEY"
        const val VIN_KEY = "VIN_KEY"
        const val MODEL_VARIANT_KEY = "MODEL_VARIANT_KEY"
        const val IMAGE_KEY = "IMAGE_KEY"
        const val ICON = "ICON"
        const val MODEL_TEXT = "MODEL_TEXT"
    }

    override fun areContentsTheSame(newItem: BaseItem): Boolean {
        // Casts newItem, so passing any other BaseItem subtype throws ClassCastException; only
        // items of the same kind may be compared.
        newItem as VehicleInfoItem
        return this.isConnected == newItem.isConnected
                && this.carDbId == newItem.carDbId
                && this.carName == newItem.carName
                && this.carModelYear == newItem.carModelYear
                && this.vin == newItem.vin
                && this.carModelVariant == newItem.carModelVariant
                && this.image == newItem.image
                && this.iconId == newItem.iconId
                && this.modelText == newItem.modelText
    }

    override fun getChangePayload(newItem: BaseItem): Bundle {
        newItem as VehicleInfoItem
        return Bundle().apply {
            putBoolean(IS_CONNECTED, newItem.isConnected)
            putInt(CAR_DB_ID_KEY, newItem.carDbId)
            putString(CAR_NAME_KEY, newItem.carName)
            putString(MODEL_YEAR_KEY, newItem.carModelYear)
            putString(VIN_KEY, newItem.vin)
            putString(MODEL_VARIANT_KEY, newItem.carModelVariant)
            // A null image is stored as the string "null", not as an absent key.
            putString(IMAGE_KEY, newItem.image.toString())
            putInt(ICON, newItem.iconId)
            putInt(MODEL_TEXT, newItem.modelText)
        }
    }
}
