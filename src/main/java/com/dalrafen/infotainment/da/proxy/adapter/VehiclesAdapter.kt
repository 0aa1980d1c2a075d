/*
 * Lists up to three vehicles in a RecyclerView and ends with one extra card for adding another
 * vehicle. Positions below list.size are vehicle rows. Position list.size is the add card: it has
 * view type 1, its own layout, and a button that calls HomeFragment.showDetectingView. getVin and
 * getUpdate let callers look up any position and return empty or false for the add card. Each
 * vehicle row picks its images from its model and hardware numbers. It is marked connected when
 * its VIN equals SmartplayApplication.connectedWSVIN.
 */
package com.dalrafen.infotainment.da.proxy.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.ui.applications.HomeFragment

class VehiclesAdapter(home: HomeFragment) :
    RecyclerView.Adapter<VehiclesAdapter.VehiclesViewHolder>() {
    private var list: List<Vehicle> = emptyList()
    private var homeFragment: HomeFragment? = home

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehiclesViewHolder {
        // The layout and the add-card click listener depend on viewType, so they are fixed when
        // the holder is created, not on each bind.
        val view = getView(parent, viewType)
        val context = parent.context
        return VehiclesViewHolder(context, view)
    }
    override fun getItemViewType(position: Int): Int {
        // With two vehicles, position 2 equals list.size and gets type 1, the add card. Positions
        // 0 and 1 get type 0.
        return if (position == list.size) 1 else 0
    }
    override fun onBindViewHolder(holder: VehiclesViewHolder, position: Int) {
        // The add card has no data to bind; its button was wired in getView.
        if (position != list.size){
            holder.bind(list[position])
        }
    }
    fun setItem(list: List<Vehicle>) {
        // Only the first three vehicles are kept, so five vehicles give a getItemCount of 4.
        // notifyDataSetChanged rebinds every row, which also re-reads the connected VIN.
        this.list = list.take(3)
        notifyDataSetChanged()
    }
    fun getVin(position: Int): String{
        // Callers may pass the add-card position, which yields an empty string. A vehicle with a
        // null VIN also yields an empty string.
        return if(position == list.size){
            ""
        } else
            list[position].vin ?: ""
    }
    fun getUpdate(position: Int): Boolean{
        return if(position == list.size){
            false
        } else
            list[position].updateAvailable ?: false
    }
    // One extra trailing item for the "add another vehicle" card
    override fun getItemCount(): Int {
        return list.count() + 1
    }
    private fun getView(parent: ViewGroup, viewType: Int): View {
        val resourceId = when(viewType) {
            1 -> R.layout.vehicle_own_another_layout
            else -> R.layout.vehicle_view_layout
        }

        val view =
            LayoutInflater.from(parent.context).inflate(resourceId, parent, false)

        // Only the add-card layout has this button, so its listener is attached once per created
        // holder rather than on every bind.
        if (viewType == 1){
            val button = view.findViewById<Button>(R.id.bt_add_another_vehicle)
            button.setOnClickListener {
                Log.d("VehiclesAdapter", "getView ${button.text}")
                homeFragment?.showDetectingView()
            }
        }

       return view
    }

    class VehiclesViewHolder : RecyclerView.ViewHolder {
        private var context: Context? = null

        constructor(itemView: View) : super(itemView)
        /**
         * The adapter always uses this constructor and passes the parent's context for the string
         * and drawable lookups in bind.
         */
        constructor(context: Context, view: View) : this(view) {
            this.context = context

        }

        /**
         * Recognised model numbers get their own images; other models get the generic ones.
         */
        fun bind(vehicle: Vehicle) {
            itemView.findViewById<TextView>(R.id.tv_vehicle_view_vin).text =
                context?.getString(R.string.car_name_vin) + " " + vehicle.vin

            // Model "15" is split further by hardware number: that one hardware number gets the
            // model_3 images, and any other gets the model_2 images.
            if(vehicle.modelNumber == "15") {
                if(vehicle.hardwareNumber == "3A102-72S00") {
                    itemView.findViewById<ImageView>(R.id.iv_model)
                        .setImageDrawable(context?.getDrawable(R.drawable.model_3))
                    itemView.findViewById<ImageView>(R.id.iv_model_text)
                        .setImageDrawable(context?.getDrawable(R.drawable.ic_model_3_text))
                }else {
                    itemView.findViewById<ImageView>(R.id.iv_model)
                        .setImageDrawable(context?.getDrawable(R.drawable.model_2))
                    itemView.findViewById<ImageView>(R.id.iv_model_text)
                        .setImageDrawable(context?.getDrawable(R.drawable.ic_model_2_text))
                }
            } else if(vehicle.modelNumber == "26") {
                itemView.findViewById<ImageView>(R.id.iv_model)
                    .setImageDrawable(context?.getDrawable(R.drawable.model_4))
                itemView.findViewById<ImageView>(R.id.iv_model_text)
                    .setImageDrawable(context?.getDrawable(R.drawable.ic_model_4_text))
            } else if(vehicle.modelNumber == "29") {
                itemView.findViewById<ImageView>(R.id.iv_model)
                    .setImageDrawable(context?.getDrawable(R.drawable.model_5))
                itemView.findViewById<ImageView>(R.id.iv_model_text)
                    .setImageDrawable(context?.getDrawable(R.drawable.ic_model_5_text))
            } else {
                itemView.findViewById<ImageView>(R.id.iv_model)
                    .setImageDrawable(context?.getDrawable(R.drawable.model))
                itemView.findViewById<ImageView>(R.id.iv_model_text)
                    .setImageDrawable(context?.getDrawable(R.drawable.ic_model_text))
            }

            // A null VIN never equals the non-null connectedWSVIN, so such a row shows as not
            // connected. The marker changes only when the row is rebound.
            if(vehicle.vin.equals(SmartplayApplication.connectedWSVIN)) {
                itemView.findViewById<TextView>(R.id.tv_vehicle_view_status).text ="${vehicle.modelName} ${context?.getString(R.string.connected)}"
                itemView.findViewById<ImageView>(R.id.iv_vehicle_view_status).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_vehicle_view_status).text = vehicle.modelName
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // status icon is shown.
                itemView.findViewById<ImageView>(R.id.iv_vehicle_view_status).visibility = View.INVISIBLE
            }
        }
    }
}
