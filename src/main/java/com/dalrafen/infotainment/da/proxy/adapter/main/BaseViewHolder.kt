/*
 * Row holder with two paths: full bind from an item, or partial update from a change Bundle.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: BaseItem, listener: MainAdapter.OnItemClickListener?) {
        if (listener != null) {
            // The click handler reports the item of the latest full bind.
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
        bind(item)

    }

    abstract fun bind(item: BaseItem)

    abstract fun update(bundle: Bundle)
}
