/*
 * Describes a request with a url, a type, an optional body, an id and two string maps for headers
 * and query parameters, mapped by Gson and parcelled by hand. Each map is written as its entry
 * count followed by alternating keys and values. CREATOR rebuilds a fresh HashMap from that
 * layout, reading the fields in the same order.
 */
package com.dalrafen.infotainment.da.proxy.data.headUnitData

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class WebSocketRequest(
    @Expose
    @SerializedName("url")
    val url: String,
    @Expose
    @SerializedName("headers")
    val headers: HashMap<String, String>,
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("body")
    val body: String?,
    @Expose
    @SerializedName("query")
    val query: HashMap<String, String>,
    @Expose
    @SerializedName("id")
    val id: String
) : Parcelable {
    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<WebSocketRequest> = object : Parcelable.Creator<WebSocketRequest> {
            override fun createFromParcel(parcel: Parcel): WebSocketRequest = with(parcel) {
                WebSocketRequest(
                    readString()!!,//url
                    HashMap<String, String>().apply {
                        // The range end readInt() is evaluated once, so the count is read before
                        // any pair; for headers {a=1, b=2} the parcel holds 2, then a, 1, b, 2.
                        for (i in 0 until readInt()) {
                            // A null key or value read here throws NullPointerException through
                            // !!.
                            put(readString()!!, readString()!!)
                        }
                    },//headers
                    readString()!!, //type
                    readString(), //body
                    HashMap<String, String>().apply {
                        for (i in 0 until readInt()) {
                            put(readString()!!, readString()!!)
                        }
                    },
                    readString()!! //Id

                )
            }
            override fun newArray(size: Int): Array<WebSocketRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeInt(headers.size)
        headers.onEach { entry ->
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
        out.writeString(type)
        // Body is the only nullable field and is read back as null without a presence flag.
        out.writeString(body)
        out.writeInt(query.size)
        query.onEach { entry ->
            out.writeString(entry.key)
            out.writeString(entry.value)
        }
        out.writeString(id)
    }
}
