/*
 * Shows a mixed list of BaseItem rows in a RecyclerView, mapping each item class to a layout and a
 * matching holder. Setting data diffs the old and new lists with BaseDiffUtilCallback, which
 * defers to each item's id, content check and change payload. DiffUtil then notifies the adapter
 * of inserts, removals, moves and changes. A row bound without Bundle payloads gets a full bind
 * that also wires the shared click listener, while a row with one gets a partial update.
 * getItemViewType and onCreateViewHolder share the layout id as view type, so a new row kind needs
 * entries in both.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.items.AddVehicleHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.AddVehicleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.FAQHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.FAQItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.HorizontalAppCardHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.HorizontalAppCardItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.NotificationHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.NotificationItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SaveUserDataHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SaveUserDataItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SelectVehicleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SelectVehicleViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsExpandableItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsExpandableViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsNestedItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsNestedViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsSwitchBoxItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SettingsSwitchBoxViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TermsItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TermsViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TitleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TitleViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TutorialItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.TutorialViewHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.VehicleInfoHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.VehicleInfoItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.WelcomeTipItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.WelcomeTipViewHolder

open class MainAdapter() :
    RecyclerView.Adapter<BaseViewHolder>() {

    // Assigning a new list dispatches the diff against the previous one
    var data: List<BaseItem> = listOf()
        set(value) {
            // The diff runs synchronously on the calling thread and must read the old list before
            // it is replaced; for example, old [A(id "1"), B(id "2")] and new [B, A'] with A' also
            // id "1" but new content give a move plus a change whose payload comes from
            // A.getChangePayload(A').
            val diffResult = DiffUtil.calculateDiff(BaseDiffUtilCallback(field, value))
            // The list is replaced before dispatch so getItemCount and the binds that follow the
            // notifications see the new rows.
            field = value
            diffResult.dispatchUpdatesTo(this)
        }
    var originalData: List<BaseItem> = ArrayList()
    /**
     * Passed to every full bind; while it is null, holders get no new click handler.
     */
    var listener: OnItemClickListener? = null

    /**
     * The view type is a layout resource id, so it is inflated directly and then matched to its
     * holder class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        LayoutInflater.from(parent.context).inflate(viewType, parent, false).let {
            when (viewType) {
                R.layout.item_welcome_tip -> WelcomeTipViewHolder(it)
                R.layout.item_title -> TitleViewHolder(it)
                R.layout.item_hor_app_card -> HorizontalAppCardHolder(it)
                R.layout.item_vehicle_info -> VehicleInfoHolder(it)
                R.layout.item_personal_info -> PersonalInfoHolder(it)
                R.layout.item_add_vehicle -> AddVehicleHolder(it)
                R.layout.item_save_userdata -> SaveUserDataHolder(it)
                R.layout.item_notification -> NotificationHolder(it)
                R.layout.item_faq -> FAQHolder(it)
                R.layout.item_select_vehicle -> SelectVehicleViewHolder(it)
                R.layout.item_settings_switch_box -> SettingsSwitchBoxViewHolder(it)
                R.layout.item_settings_expandable_list -> SettingsExpandableViewHolder(it)
                R.layout.item_settings_nested -> SettingsNestedViewHolder(it)
                R.layout.item_terms -> TermsViewHolder(it)
                R.layout.item_tutorials -> TutorialViewHolder(it)
                else -> throw IllegalArgumentException("Unknown viewType")
            }
        }

    /**
     * Chooses the view type by the item's runtime class; a TitleItem, for example, yields
     * R.layout.item_title, which onCreateViewHolder inflates and wraps in a TitleViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        when (data[position]) {
            is WelcomeTipItem -> R.layout.item_welcome_tip
            is TitleItem -> R.layout.item_title
            is HorizontalAppCardItem -> R.layout.item_hor_app_card
            is VehicleInfoItem->R.layout.item_vehicle_info
            is PersonalInfoItem->R.layout.item_personal_info
            is AddVehicleItem->R.layout.item_add_vehicle
            is SaveUserDataItem->R.layout.item_save_userdata
            is NotificationItem->R.layout.item_notification
            is FAQItem->R.layout.item_faq
            is SelectVehicleItem->R.layout.item_select_vehicle
            is SettingsSwitchBoxItem->R.layout.item_settings_switch_box
            is SettingsExpandableItem->R.layout.item_settings_expandable_list
            is SettingsNestedItem ->R.layout.item_settings_nested
            is TermsItem -> R.layout.item_terms
            is TutorialItem -> R.layout.item_tutorials
            else -> throw IllegalArgumentException("Unknown item type")
        }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads can hold objects of other types; only Bundles count, and an empty result means
        // a full bind with the click listener.
        val bundlePayloads = payloads.filterIsInstance<Bundle>()
        if (bundlePayloads.isEmpty()) {
            holder.bind(data[position], listener)
        } else {
            // Each Bundle carries the whole new state, so when several change payloads are queued
            // for one row the latest one is applied.
            holder.update(bundlePayloads.last())
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Calls from RecyclerView without payloads always take the full-bind path.
        onBindViewHolder(holder, position, ArrayList())
    }

    /**
     * Assigning data here already dispatches the diff before the full refresh is requested.
     */
    fun updateList(list: List<BaseItem>) {
        data = list
        notifyDataSetChanged()
    }

    /**
     * Bridges DiffUtil to the items' own comparisons: identity first, then content only for
     * matching items, then a payload only for matching items whose content differs.
     */
    class BaseDiffUtilCallback(
        private val oldList: List<BaseItem>,
        private val newList: List<BaseItem>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        /**
         * Identity is id equality, so two rows sharing an id are treated as one item moved or
         * changed.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].areItemsTheSame(newList[newItemPosition])

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].areContentsTheSame(newList[newItemPosition])

        /**
         * The returned Bundle reaches onBindViewHolder as a payload for that row.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
            oldList[oldItemPosition].getChangePayload(newList[newItemPosition])

    }

    /**
     * Receives the item of a clicked row, as wired in BaseViewHolder.bind.
     */
    interface OnItemClickListener {
        fun onItemClick(item: BaseItem)
    }
}
