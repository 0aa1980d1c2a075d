/*
 * Shows the items of an Android Menu as navigation-rail rows in a list view, one row per item in
 * menu order. The count, item and id methods read straight from the menu. getView inflates a row
 * only when no recycled view is passed in. It fills the row's title and icon and highlights the
 * head-unit entry with a fixed color and a blue icon.
 */
package com.dalrafen.infotainment.da.proxy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R

class RightSideNavigationAdapter(context: Context?, private val menu: Menu) :
    BaseAdapter() {

    private var layoutInflater: LayoutInflater? =
        context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

        if (view == null) {
            layoutInflater?.let { li ->
                view = li.inflate(R.layout.item_navigation_rail, parent, false)
            }

            // Makes the newly inflated row span the full width of the list.
            view?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view!!.findViewById<TextView>(R.id.right_side_text).text = menu.getItem(position).title
        view!!.findViewById<ImageView>(R.id.right_side_image).setImageDrawable(menu.getItem(position).icon)

        // Both branches set the color and icon because a recycled row may still carry the
        // head-unit highlight from the position it showed before.
        if (menu.getItem(position).itemId == R.id.nav_head_unit) {
            view!!.findViewById<TextView>(R.id.right_side_text).setTextColor(view!!.resources.getColor(R.color.text_color, null))
            view!!.findViewById<ImageView>(R.id.right_side_image).setImageResource(R.drawable.ic_hu_apps_blue)
        } else {
            view!!.findViewById<TextView>(R.id.right_side_text).setTextColor(view!!.resources.getColor(R.color.text_colour_default, null))
            view!!.findViewById<ImageView>(R.id.right_side_image).setImageDrawable(menu.getItem(position).icon)
        }

        return view!!
    }

    override fun getItem(position: Int): Any {
        return menu.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        return menu.getItem(position).itemId.toLong()
    }

    override fun getCount(): Int {
        return menu.size()
    }
}
