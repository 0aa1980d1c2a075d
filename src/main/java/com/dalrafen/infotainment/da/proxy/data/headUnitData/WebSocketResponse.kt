/*
 * Carries one reply with an id, optional data text and a success flag, readable by Gson through
 * its exposed fields and passed between Android components as a Parcelable. writeToParcel and
 * Creator must keep the same field order: id, data, then the flag.
 */
package com.dalrafen.infotainment.da.proxy.data.headUnitData

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WebSocketResponse(
    @Expose
    @SerializedName("id")
    val id: String,

    @Expose
    @SerializedName("data")
    val data: String?,

    @Expose
    @SerializedName("isSuccessful")
    val isSuccessful:Boolean

):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(id)
        parcel.writeString(data)
        // The flag is written as 1 or 0, and reading treats any non-zero value as true.
        parcel.writeInt(if (isSuccessful) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<WebSocketResponse> {
        override fun createFromParcel(parcel: Parcel): WebSocketResponse {
            // id is always written non-null, so the !! holds for parcels made by writeToParcel.
            return WebSocketResponse(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<WebSocketResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebSocketResponse> = Creator()
    }
}
