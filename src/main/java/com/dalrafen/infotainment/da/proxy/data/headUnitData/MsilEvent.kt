/*
 * Models an event with an id, a type and an optional nested description. Gson maps it to JSON
 * through the serialized names, and it is flattened into a Parcel for Android IPC. Writing and
 * reading follow one order: two strings, a 0 or 1 presence flag, then the description's fields
 * only when the flag is 1.
 */
package com.dalrafen.infotainment.da.proxy.data.headUnitData

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MsilEvent(
    @Expose
    @SerializedName("eventId")
    val eventId : String?,
    @Expose
    @SerializedName("eventType")
    val eventType : String?,
    @Expose
    @SerializedName("description")
    val description : MsilEventDescription?
): Parcelable{
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<MsilEvent> = object : Parcelable.Creator<MsilEvent> {
            override fun createFromParcel(parcel: Parcel): MsilEvent = with(parcel) {
                MsilEvent(
                    readString(),
                    readString(),
                    if(readInt() == 0) null else MsilEventDescription.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<MsilEvent?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(eventId)
        out.writeString(eventType)
        // With a null description only 0 is written, and createFromParcel returns null there
        // without reading any further data.
        out.writeInt(if(description == null) 0 else 1)
        description?.writeToParcel(out,flags)
    }
}
