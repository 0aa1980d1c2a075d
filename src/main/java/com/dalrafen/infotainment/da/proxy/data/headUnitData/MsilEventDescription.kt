/*
 * Holds five string readings for an event, named for Gson by the serialized keys, and parcels them
 * as five strings with no length or presence markers.
 */
package com.dalrafen.infotainment.da.proxy.data.headUnitData

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MsilEventDescription(
    @Expose
    @SerializedName("vin")
    val vin : String?,
    @Expose
    @SerializedName("cpu_usage")
    val cpuUsage : String?,
    @Expose
    @SerializedName("RAM_usage")
    val ramUsage : String?,
    @Expose
    @SerializedName("rpm_speed")
    val rpmSpeed : String?,
    @Expose
    @SerializedName("fuel_level")
    val fuelLevel : String?
): Parcelable{
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<MsilEventDescription> = object : Parcelable.Creator<MsilEventDescription> {
            // Fields are read back in the exact order writeToParcel wrote them; since all are
            // strings, a mismatch would shift values into the wrong fields rather than fail.
            override fun createFromParcel(parcel: Parcel): MsilEventDescription = with(parcel) {
                MsilEventDescription(
                    readString(),
                    readString(),
                    readString(),
                    readString(),
                    readString()
                )
            }

            override fun newArray(size: Int): Array<MsilEventDescription?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    /**
     * No presence flag is written for the object itself; MsilEvent writes that flag before
     * delegating here, and writeString accepts null fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(vin)
        out.writeString(cpuUsage)
        out.writeString(ramUsage)
        out.writeString(rpmSpeed)
        out.writeString(fuelLevel)
    }
}
