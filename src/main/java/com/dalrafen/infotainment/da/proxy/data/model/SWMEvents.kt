/*
 * Parcelable carrier for a nullable event name and a nullable download progress string, both held
 * as text.
 */
package com.dalrafen.infotainment.da.proxy.data.model

import android.os.Parcel
import android.os.Parcelable

class SWMEvents (var eventName: String?, var downloadProgress: String?) : Parcelable {

    /**
     * The reader must mirror writeToParcel exactly: both sides use one two-element string array
     * with the event name first, so a change to either side breaks unparcelling.
     */
    constructor(parcel: Parcel) : this(null, null) {
        val stringArray = arrayOfNulls<String>(2)
        parcel.readStringArray(stringArray)
        eventName = stringArray[0]
        downloadProgress = stringArray[1]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(arrayOf(eventName, downloadProgress))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SWMEvents> {
            override fun createFromParcel(parcel: Parcel): SWMEvents {
                return SWMEvents(parcel)
            }

            override fun newArray(size: Int): Array<SWMEvents?> {
                return arrayOfNulls(size)
            }
        }
    }
}
