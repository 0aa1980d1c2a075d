/*
 * Shows a sized dialog that lists vehicles with checkboxes under an "All" row, and on Apply hands
 * the checked vehicles to the caller. The selection lives in resultList, which init seeds to all
 * true. buildList turns it into SelectVehicleItem rows whose callbacks write back into it, and
 * only the "All" toggle rebuilds the rows. Cancel dismisses without calling selectedList.
 */
package com.dalrafen.infotainment.da.proxy.ui.popUpDialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.SelectVehicleItem
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import android.widget.Button

class SaveReorderingAlert(
    private val vehicleList: List<Vehicle>,
    context: Context,
    private val selectedList: (List<Vehicle>) -> Unit
) :
    Dialog(context, R.style.AlertDialogStyle) {
    private val adapter = MainAdapter()
    /**
     * This flag is also the state of the "All" row, and while it is true every row is drawn
     * checked.
     */
    private var initialSelection = true

    /**
     * The map is a LinkedHashMap, so Apply returns vehicles in vehicleList order, and vehicles
     * that are equal to each other collapse into one entry.
     */
    private var resultList: MutableMap<Vehicle, Boolean> = mutableMapOf()

    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    init {
        vehicleList.forEach {
            resultList[it] = initialSelection
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_save_reordering)
        this.setPopUpSize()

        positiveButton = findViewById(R.id.bApply)
        negativeButton = findViewById(R.id.bCancel)
        negativeButton.setOnClickListener {
            this.dismiss()
        }
        positiveButton.setOnClickListener {
            selectedList.invoke(
                resultList.filter { it.value }
                    .map { it.key })
            this.dismiss()
        }
        this.initRecyclerView()
    }

    private fun setPopUpSize() {
        val win = this.window
        val rectangle = Rect()
        win?.decorView?.getWindowVisibleDisplayFrame(rectangle)
        // With a 1920x1080 visible frame, this gives a 1152x972 pixel window.
        val width = (rectangle.width() * POPUP_WIDTH).toInt()
        val height = (rectangle.height() * POPUP_HEIGHT).toInt()
        win?.setLayout(width, height)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rvVehicleList).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvVehicleList).adapter = adapter

        this.buildList()
    }

    private fun buildList() {
        val list = arrayListOf<SelectVehicleItem>()
        list.add(SelectVehicleItem("vehicle_selector").apply {
            text = "All"
            vin = ""
            isSelected = initialSelection
            // Sets every vehicle to the new state and rebuilds all rows so that their checkboxes
            // follow.
            callback = ({ _, isChecked ->
                initialSelection = isChecked
                vehicleList.forEach {
                    resultList.replace(it, initialSelection)
                }
                this@SaveReorderingAlert.buildList()
            })
        })

        resultList.forEach {
            val key = it.key
            val value = it.value

            val item = SelectVehicleItem("vehicle_selector").apply {
                text = key.modelName ?: ""
                vin = key.vin ?: ""
                // While "All" is on, a row shows as checked even if its own callback has cleared
                // its stored value.
                isSelected = if (initialSelection) initialSelection else value
                callback = ({ vin, isChecked ->
                    val vehicle = vehicleList.firstOrNull { (it.vin ?: "") == vin }
                    vehicle?.let {
                        resultList.replace(it, isChecked)
                    }
                })
            }
            list.add(item)
        }
        adapter.data = list
    }

    companion object {
        private const val POPUP_WIDTH = 0.6f
        private const val POPUP_HEIGHT = 0.9f
    }
}
