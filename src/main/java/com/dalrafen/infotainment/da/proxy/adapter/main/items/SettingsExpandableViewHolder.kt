/*
 * Shows an expandable settings row whose title, subtitle and nested list come from a
 * SettingsExpandableItem. Tapping the row toggles the item's state between OPEN and CLOSED, which
 * slides the nested RecyclerView down or up and turns the arrow. Each nested entry's callback
 * writes its text into the subtitle, closes the row and forwards the text to the item's own
 * callback. The nested list runs on one MainAdapter per holder, which gets fresh data on every
 * bind or update.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.utils.AnimationUtils.slideDown
import com.dalrafen.infotainment.da.proxy.utils.AnimationUtils.slideUp

class SettingsExpandableViewHolder(view: View) : BaseViewHolder(view){
    /**
     * Set by bind and read by the nested callbacks when they fire, so they act on the item bound
     * last; stays null when the bound item is not a SettingsExpandableItem.
     */
    private var item: SettingsExpandableItem? = null
    /**
     * Created once per holder and reused across binds; buildList only swaps its data.
     */
    private val adapter = MainAdapter()

    private fun setTitle(text: String) {
        itemView.findViewById<TextView>(R.id.title).text = text
    }

    private fun setSubTitle(text: String) {
        itemView.findViewById<TextView>(R.id.subTitle).text = text
    }

    /**
     * A null state changes nothing, so the list keeps whatever visibility it had.
     */
    private fun setState(state: SettingsExpandableItem.ItemState?) {
        when (state) {
            SettingsExpandableItem.ItemState.OPEN -> {
                itemView.findViewById<RecyclerView>(R.id.rvMain).slideDown()
                itemView.findViewById<ConstraintLayout>(R.id.ex_layout)
                    .setBackgroundColor(itemView.resources.getColor(android.R.color.transparent, null))
                // The rotation is absolute, so applying OPEN twice leaves the arrow at 90 degrees
                // instead of turning it further.
                itemView.findViewById<ImageView>(R.id.ivArrow).animate().rotation(90f).start()
            }
            SettingsExpandableItem.ItemState.CLOSED -> {
                itemView.findViewById<RecyclerView>(R.id.rvMain).slideUp()
                itemView.findViewById<ConstraintLayout>(R.id.ex_layout)
                    .setBackgroundColor(itemView.resources.getColor(android.R.color.transparent, null))
                itemView.findViewById<ImageView>(R.id.ivArrow).animate().rotation(0f).start()
            }
            null -> {}
        }
    }

    /**
     * Assigns the layout manager and adapter again on every call, then rebuilds the entries.
     */
    private fun initRecyclerView(list: List<String>?) {
        val layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rvMain).layoutManager = layoutManager
        itemView.findViewById<RecyclerView>(R.id.rvMain).adapter = adapter
        buildList(list)
    }

    private fun buildList(newList: List<String>?) {
        // Every entry gets the same id "title"; a null list leaves the adapter with an empty list.
        adapter.data = (mutableListOf<SettingsNestedItem>().apply {
            newList?.forEach {
                add(SettingsNestedItem("title").apply {
                    text = it
                    // The stored state is set to CLOSED as well as the view, so the next tap on
                    // the row reopens it instead of closing it again.
                    callback = { text ->
                        setSubTitle(text)
                        item?.state = SettingsExpandableItem.ItemState.CLOSED
                        setState(SettingsExpandableItem.ItemState.CLOSED)
                        item?.callback?.invoke(text)
                    }
                })
            }
        })
    }

    override fun bind(item: BaseItem) {
        // A different item type leaves item null, which gives blank texts, an empty list and no
        // state change.
        this.item = item as? SettingsExpandableItem
        setTitle(this.item?.title ?: "")
        setSubTitle(this.item?.subTitle ?: "")
        initRecyclerView(this.item?.list)
        // Copied into a local val so the listener works on this bind's item and Kotlin can
        // smart-cast it inside the lambda.
        val clickedItem = this.item
        itemView.setOnClickListener {
            if (clickedItem != null) {
                // Any other state, including null, becomes CLOSED on the first tap.
                clickedItem.state = when (clickedItem.state) {
                    SettingsExpandableItem.ItemState.OPEN -> SettingsExpandableItem.ItemState.CLOSED
                    SettingsExpandableItem.ItemState.CLOSED -> SettingsExpandableItem.ItemState.OPEN
                    else -> SettingsExpandableItem.ItemState.CLOSED
                }
            }
            setState(clickedItem?.state)
        }
        // Applies the stored state on bind, so a recycled view shows this item's open or closed
        // state.
        setState(this.item?.state)
    }

    /**
     * Changes only the views; the stored item keeps its old state, which the row's tap toggle
     * still starts from.
     */
    override fun update(payload: Bundle) {
        payload.getString(SettingsExpandableItem.TITLE, "")
            .also { setTitle(it) }
        payload.getString(SettingsExpandableItem.SUBTITLE, "")
            .also { setSubTitle(it) }
        // STATE holds an ordinal: a missing key reads as 0, the first constant, and an ordinal
        // outside the enum throws ArrayIndexOutOfBoundsException.
        setState(SettingsExpandableItem.ItemState.values()[payload.getInt(SettingsExpandableItem.STATE)])
        mutableListOf<String>().apply {
            // Reads LIST_SIZE entries; missing values become empty strings.
            for(i in 0 until payload.getInt(SettingsExpandableItem.LIST_SIZE)) {
                // Keys are LIST_VALUE with the index appended, as LIST_VALUE + 0, LIST_VALUE + 1;
                // a missing LIST_SIZE reads as 0 and gives an empty list.
                val value = payload.getString(SettingsExpandableItem.LIST_VALUE + i) ?: ""
                add(value)
            }
        }.also { initRecyclerView(it) }
    }
}
