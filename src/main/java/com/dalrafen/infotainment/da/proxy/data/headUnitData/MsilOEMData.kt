/*
 * Holds six identifying strings for a module (software and hardware inventory, VIN, module number
 * and name, display size), mapped by Gson through the serialized keys and parcelled as six strings
 * in declaration order.
 */
package com.dalrafen.infotainment.da.proxy.data.headUnitData

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MsilOEMData (
    @Expose
    @SerializedName("SW_Inventory")
    val swInventory : String?,
    @Expose
    @SerializedName("HW_Inventory")
    val hwInventory : String?,
    @Expose
    @SerializedName("VIN")
    val vin : String?,
    @Expose
    @SerializedName("Module_Number")
    val moduleNumber : String?,
    @Expose
    @SerializedName("Module_Name")
    val moduleName : String?,
    @Expose
    @SerializedName("Display_Size")
    val displaySize : String?
): Parcelable{
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<MsilOEMData> = object : Parcelable.Creator<MsilOEMData> {
            // Reads the six strings in the same order writeToParcel writes them; each may be null
            // because writeString and readString carry null.
            override fun createFromParcel(parcel: Parcel): MsilOEMData = with(parcel) {
                MsilOEMData(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }

            override fun newArray(size: Int): Array<MsilOEMData?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding a field requires adding a matching read at the same position in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(swInventory)
        out.writeString(hwInventory)
        out.writeString(vin)
        out.writeString(moduleNumber)
        out.writeString(moduleName)
        out.writeString(displaySize)
    }
}
