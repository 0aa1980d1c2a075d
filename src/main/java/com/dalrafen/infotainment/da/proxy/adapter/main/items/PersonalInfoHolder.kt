/*
 * Shows one personal info row (phone, email or date of birth, told apart by the ids "personal-1",
 * "personal-2" and "personal-3") with icon, title, subtitle field, dividers and calendar icon.
 * bind reads a whole PersonalInfoItem and sets every part, while update applies only the Bundle
 * from PersonalInfoItem.getChangePayload and leaves hint and input type as the last bind set them.
 * The same holder can be bound to a different row, so the setter branches for each id also undo
 * what the other ids set, and the id-based setters change nothing for unknown ids.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.setCalendar

class PersonalInfoHolder(view: View) : BaseViewHolder(view) {

    private var dataItem: PersonalInfoItem? = null

    /**
     * A non-PersonalInfoItem falls back to the default title, an empty subtitle and a non-editable
     * row. setIcon goes by itemID, while setHint and setInputType go by the base id; the two match
     * unless itemID is reassigned.
     */
    override fun bind(item: BaseItem) {
        dataItem = item as? PersonalInfoItem
        setIcon((item as? PersonalInfoItem)?.itemID)
        setTitle((item as? PersonalInfoItem)?.titleStringId
                ?: R.string.def_title)
        setHint(item as? PersonalInfoItem)
        setSubtitle((item as? PersonalInfoItem)?.subtitle
                ?: "")
        setEditable((item as? PersonalInfoItem)?.isEditable
                ?: false)
        setInputType(item as? PersonalInfoItem)
        setDivider((item as? PersonalInfoItem)?.isEditable,
                (item as? PersonalInfoItem)?.itemID)
        setCalendarIcon((item as? PersonalInfoItem)?.isEditable,
                (item as? PersonalInfoItem)?.itemID)
    }

    override fun update(bundle: Bundle) {
        // ITEM_ID in the payload holds the item's base id, so the icon, divider and calendar
        // checks here match the same strings as in bind.
        setIcon(bundle.getString(PersonalInfoItem.ITEM_ID, ""))
        setTitle(bundle.getInt(PersonalInfoItem.TITLE_KEY, R.string.def_title))
        setSubtitle(bundle.getString(PersonalInfoItem.SUBTITLE_KEY, ""))
        setEditable(bundle.getBoolean(PersonalInfoItem.IS_EDITABLE, false))
        setDivider(bundle.getBoolean(PersonalInfoItem.IS_EDITABLE, false),
                bundle.getString(PersonalInfoItem.ITEM_ID, ""))
        setCalendarIcon(bundle.getBoolean(PersonalInfoItem.IS_EDITABLE, false),
                bundle.getString(PersonalInfoItem.ITEM_ID, ""))
    }

    /**
     * titleStringId must be a valid string resource id, or getString throws
     * Resources.NotFoundException.
     */
    private fun setTitle(titleStringId: Int) {
        itemView.findViewById<TextView>(R.id.tvTitle).text = itemView.context.getString(titleStringId)
    }

    private fun setSubtitle(text: String) {
        itemView.findViewById<EditText>(R.id.tvSubtitle).setText(text, TextView.BufferType.EDITABLE)
    }

    /**
     * Editable hides the icon, gives the field a stock EditText background and uses 38 dp margins;
     * not editable shows the icon, makes the background transparent and uses 24 dp margins.
     */
    private fun setEditable(value: Boolean) {
        itemView.findViewById<EditText>(R.id.tvSubtitle).isEnabled = value

        if (value) {
            itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
            // A fresh EditText is built only to borrow the default background drawable of the
            // current theme.
            itemView.findViewById<EditText>(R.id.tvSubtitle).background = EditText(itemView.context).background
            itemView.findViewById<TextView>(R.id.tvTitle).setHorizontalMargin(PersonalInfoItem.EDITABLE_MARGIN)
            itemView.findViewById<EditText>(R.id.tvSubtitle).setHorizontalMargin(PersonalInfoItem.EDITABLE_MARGIN)
        } else {
            itemView.findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
            itemView.findViewById<EditText>(R.id.tvSubtitle).setBackgroundResource(android.R.color.transparent)
            itemView.findViewById<TextView>(R.id.tvTitle).setHorizontalMargin(PersonalInfoItem.NOT_EDITABLE_MARGIN)
            itemView.findViewById<EditText>(R.id.tvSubtitle).setHorizontalMargin(PersonalInfoItem.NOT_EDITABLE_MARGIN)
        }
    }

    /**
     * Phone and email rows turn focus back on and clear click listeners, undoing an earlier
     * date-row bind; the date row makes the field unfocusable, so it cannot be typed into, and
     * hands it to setCalendar.
     */
    private fun setInputType(personalInfoItem: PersonalInfoItem?) {
        when (personalInfoItem?.id) {
            "personal-1" -> {
                itemView.findViewById<EditText>(R.id.tvSubtitle).inputType = InputType.TYPE_CLASS_PHONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    itemView.findViewById<EditText>(R.id.tvSubtitle).focusable = View.FOCUSABLE
                }
                // Turns focus back on, for touch too and below API 26, where a date row turned it off.
                itemView.findViewById<EditText>(R.id.tvSubtitle).isFocusableInTouchMode = true
                // Clears any click handler left on the row or the field by an earlier bind.
                itemView.setOnClickListener(null)
                itemView.findViewById<EditText>(R.id.tvSubtitle).setOnClickListener(null)
            }
            "personal-2" -> {
                itemView.findViewById<EditText>(R.id.tvSubtitle).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    itemView.findViewById<EditText>(R.id.tvSubtitle).focusable = View.FOCUSABLE
                }
                // Turns focus back on, for touch too and below API 26, where a date row turned it off.
                itemView.findViewById<EditText>(R.id.tvSubtitle).isFocusableInTouchMode = true
                itemView.setOnClickListener(null)
                itemView.findViewById<EditText>(R.id.tvSubtitle).setOnClickListener(null)
            }
            "personal-3" -> {
                // isFocusable = false covers all API levels; on 26 and up focusable is also set to
                // NOT_FOCUSABLE.
                itemView.findViewById<EditText>(R.id.tvSubtitle).isFocusable = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    itemView.findViewById<EditText>(R.id.tvSubtitle).focusable = View.NOT_FOCUSABLE
                }
                itemView.findViewById<EditText>(R.id.tvSubtitle).setCalendar()
            }
        }
    }

    private fun setIcon(itemID: String?) {
        when (itemID) {
            "personal-1" -> itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_my_profile_ico_call)
            "personal-2" -> itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_my_profile_ico_email)
            "personal-3" -> itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_my_profile_ico_dob)
        }
    }

    /**
     * Only email and date rows get a hint; a phone row keeps whatever hint the field already has.
     */
    private fun setHint(personalInfoItem: PersonalInfoItem?) {
        when (personalInfoItem?.id) {
            "personal-2" -> {
                itemView.findViewById<EditText>(R.id.tvSubtitle).setHint(R.string.my_profile_email_hint)
            }
            "personal-3" -> {
                itemView.findViewById<EditText>(R.id.tvSubtitle).setHint(R.string.my_profile_add_dob_hint)
            }
        }
    }

    /**
     * Only the email row changes its dividers: editable hides both, and anything else, null
     * included, shows them.
     */
    private fun setDivider(isEditable: Boolean?, itemID: String?) {
        if (itemID == "personal-2") {
            if (isEditable == true) {
                itemView.findViewById<View>(R.id.vTopDivider).visibility = View.GONE
                itemView.findViewById<View>(R.id.vBottomDivider).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.vTopDivider).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.vBottomDivider).visibility = View.VISIBLE
            }
        }
    }


    /**
     * Only the date row changes the field's compound drawables: editable puts the calendar icon in
     * the right slot, otherwise all four slots are cleared.
     */
    private fun setCalendarIcon(isEditable: Boolean?, itemID: String?) {
        if (itemID == "personal-3") {
            if (isEditable == true) {
                itemView.findViewById<EditText>(R.id.tvSubtitle)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_my_profile_ico_calendar, 0);
            }else{
                itemView.findViewById<EditText>(R.id.tvSubtitle)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
