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
            val subtitle = holder.itemView.findViewById<EditText>(R.id.tvSubtitle)
            // The watcher of the previous full bind is removed before the text is set, so a
            // recycled view never writes this row's text into the item it showed before.
            (subtitle.tag as? TextWatcher)?.let { subtitle.removeTextChangedListener(it) }
            // Binding without the listener leaves the row not clickable through this path.
            holder.bind(item)
            // One watcher per view, kept in the field's tag, writing to the item of this bind.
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
                }.also { subtitle.tag = it })


        } else holder.update(bundlePayloads[0])
    }
}
