package com.dalrafen.infotainment.da.proxy.adapter.main

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoHolder
import com.dalrafen.infotainment.da.proxy.adapter.main.items.PersonalInfoItem

class MyProfileAdapter : MainAdapter() {
    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val bundlePayloads = payloads.filterIsInstance<Bundle>()
        when {
            // Personal-info rows are checked first so they always get the text watcher path,
            // whatever the payloads.
            holder is PersonalInfoHolder -> bindPersonalInfoViewHolder(
                holder,
                position,
                bundlePayloads
            )
            bundlePayloads.isEmpty() -> holder.bind(data[position], listener)
            else -> holder.update(bundlePayloads[0])
        }

    }

    private fun bindPersonalInfoViewHolder(
        holder: PersonalInfoHolder,
        position: Int,
        bundlePayloads: List<Bundle>
    ) {
        // Assumes a PersonalInfoHolder is only created for a PersonalInfoItem; the cast throws
        // otherwise.
        val item = data[position] as PersonalInfoItem
        if (bundlePayloads.isEmpty()) {
            // Binding without the listener leaves the row not clickable through this path.
            holder.bind(item)
            // A new watcher is added on every full bind and none is removed, so a recycled view
            // can hold several watchers, each writing to the item it was bound with.
            holder.itemView.findViewById<EditText>(R.id.tvSubtitle)
                .addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Writes the typed text back into the item and reports it, keeping the
                        // list model in step with the field.
                        item.subtitle = s.toString()
                        listener?.onItemClick(item)
                    }
                })


        } else holder.update(bundlePayloads[0])
    }
}
