/*
 * Fills a vehicle card with model year, VIN, a model picture, a model-name image and a remove
 * button, from a VehicleInfoItem or from a change Bundle. The picture is set twice on the same
 * ImageView: first from a URI, then from a drawable resource when one is given. bind and update
 * set the fields in the same order, but update never touches the remove listener.
 */
package com.dalrafen.infotainment.da.proxy.adapter.main.items

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseViewHolder

class VehicleInfoHolder(view: View) : BaseViewHolder(view) {

    private fun setCarModelYear(text: String) {
        itemView.findViewById<TextView>(R.id.tvModelYearValue).text = text
    }

    private fun setVin(text: String) {
        itemView.findViewById<TextView>(R.id.tvVinValue).text = text
    }

    private fun setImage(image: Uri) {
        itemView.findViewById<ImageView>(R.id.iv_model).setImageURI(image)
    }

    private fun setIcon(iconId: Int) {
        // Id 0 is no icon, so the URI image set before it stays.
        if (iconId != 0) itemView.findViewById<ImageView>(R.id.iv_model).setImageResource(iconId)
    }

    /**
     * Unlike setIcon there is no zero check, so the resource id is applied as given.
     */
    private fun setModelText(iconId: Int) {
        itemView.findViewById<ImageView>(R.id.iv_model_text).setImageResource(iconId)
    }

    /**
     * carDbId is captured when bound, so a click reports the id of the last bound item.
     */
    private fun setRemoveCallBack(carDbId: Int, removeCallback: ((Int) -> Unit)?) {
        itemView.findViewById<ImageView>(R.id.ivRemove).setOnClickListener {
            removeCallback?.invoke(carDbId)
        }
    }

    /**
     * Each field goes through a safe cast, so another item type still runs every setter with
     * defaults: empty texts, Uri.EMPTY, icon 0 and a null callback that makes the remove click do
     * nothing.
     */
    override fun bind(item: BaseItem) {
        val carModelYearTxt = (item as? VehicleInfoItem)?.carModelYear
        setCarModelYear(carModelYearTxt ?: "")
        val vinTxt = (item as? VehicleInfoItem)?.vin
        setVin(vinTxt ?: "")
        val image = (item as? VehicleInfoItem)?.image ?: Uri.EMPTY
        // setIcon runs after setImage on the same view, so a resource icon replaces the URI
        // image.
        setImage(image)
        val icon = (item as? VehicleInfoItem)?.iconId ?: 0
        setIcon(icon)
        val modelIconIdText = (item as? VehicleInfoItem)?.modelText ?: 0
        setModelText(modelIconIdText)
        val carId = (item as? VehicleInfoItem)?.carDbId ?: 0
        val removeCallback = (item as? VehicleInfoItem)?.removeCallback
        setRemoveCallBack(carId, removeCallback)
    }

    override fun update(bundle: Bundle) {
        setCarModelYear(bundle.getString(VehicleInfoItem.MODEL_YEAR_KEY, ""))
        setVin(bundle.getString(VehicleInfoItem.VIN_KEY, ""))
        // A missing IMAGE_KEY falls back to the string form of Uri.EMPTY, matching bind's default.
        setImage(Uri.parse(bundle.getString(VehicleInfoItem.IMAGE_KEY, Uri.EMPTY.toString())))
        setIcon(bundle.getInt(VehicleInfoItem.ICON, 0))
        setModelText(bundle.getInt(VehicleInfoItem.MODEL_TEXT, 0))
    }
}
