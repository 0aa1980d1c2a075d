/*
 * Base for list rows: ids decide identity, subclasses decide content equality and change payloads.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main

import android.os.Bundle

abstract class BaseItem(val id: String) {
    fun areItemsTheSame(other: BaseItem) = id == other.id

    abstract fun areContentsTheSame(other: BaseItem) : Boolean

    abstract fun getChangePayload(other: BaseItem): Bundle
}
