/*
 * Shows the user's vehicles as a list of rows followed by one add-vehicle row, rebuilt whenever
 * the profile view model's vehicle list emits. onViewCreated registers the observer and then sets
 * up the RecyclerView, which also builds the list once. Each build maps vehicles to
 * VehicleInfoItem rows, puts the connected vehicle first and replaces the adapter's data. Deleting
 * a row asks for confirmation before calling removeVehicle, and the add row navigates home with
 * the DETECT flag.
 */
package com.dalrafen.infotainment.da.proxy.ui.vehicle

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.adapter.main.BaseItem
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.adapter.main.items.AddVehicleItem
import com.dalrafen.infotainment.da.proxy.adapter.main.items.VehicleInfoItem
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.ui.popUpDialogs.alertDeleteConfirmation
import com.dalrafen.infotainment.da.proxy.ui.profile.ProfileViewModel
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.Injector

class VehicleFragment :
    BaseFragment(R.layout.fragment_vehicle) {
    companion object {
        private const val LOG_TAG = "VehicleFragment"
    }

    /**
     * Created once per fragment instance and reattached to each new view in initRecyclerView.
     */
    private val adapter = MainAdapter()
    /**
     * Looked up on every access, and requireView throws when no view exists, so this is only
     * usable while the view is alive.
     */
    private val rvMain: RecyclerView get() = requireView().findViewById(R.id.rvMain)

    private val profileViewModel: ProfileViewModel by viewModels {
        Injector.provideProfileViewModelFactory(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The emitted value is ignored because buildVehicleList rereads it from the view model;
        // LiveData dispatches only once the view lifecycle is started, after initRecyclerView has
        // run.
        profileViewModel.vehicleList.observe(viewLifecycleOwner, Observer { buildVehicleList() })
        initRecyclerView()
    }

    private fun initRecyclerView() {
        rvMain.layoutManager = LinearLayoutManager(context)
        rvMain.adapter = adapter
        buildVehicleList()
    }

    private fun buildVehicleList(list: List<Vehicle>? = null) {
        val host = (activity as MainActivity?)
        val connectedVIN = SmartplayApplication.connectedWSVIN
        Log.i(LOG_TAG, "Connected Vin : " + connectedVIN)

        // A null value gives an empty list, so only the add row is shown.
        val vehicleList = profileViewModel.vehicleList.value ?: emptyList()
        val items = vehicleList.map {
            VehicleInfoItem("vehicle ${it.id}").apply {
                isConnected = (it.vin == connectedVIN)
                carDbId = it.id
                carName = "${it.modelName} ${it.modelNumber}"
                carModelYear = it.modelYear.toString()
                vin = it.vin.toString()
                carModelVariant = it.modelVariant.toString()
                image = it.imageSmall ?: Uri.EMPTY
                // The model number picks the icon and text drawables, with "15" further split by
                // hardware number and any other number using the generic pair.
                if(it.modelNumber == "15"){
                    if(it.hardwareNumber == "3A102-72S00"){
                        iconId = R.drawable.model_3
                        modelText = R.drawable.ic_model_3_text
                    }else{
                        iconId = R.drawable.model_2
                        modelText = R.drawable.ic_model_2_text
                    }

                }else if(it.modelNumber == "26"){
                    iconId = R.drawable.model_4
                    modelText = R.drawable.ic_model_4_text
                }else if(it.modelNumber == "29"){
                    iconId = R.drawable.model_5
                    modelText = R.drawable.ic_model_5_text
                }else{
                    iconId = R.drawable.model
                    modelText = R.drawable.ic_model_text
                }
                removeCallback = { id ->
                    requireContext().alertDeleteConfirmation {
                        profileViewModel.removeVehicle(id)
                    }
                }
            }
        }.sortedBy { !it.isConnected }.toMutableList<BaseItem>()

        val addVehicleItem = AddVehicleItem("add_vehicle").apply {
            callback = { navigateToAddVehicle() }
        }
        // The index equals the number of vehicle rows, so for two vehicles the add row goes in at
        // index 2, the end.
        items.add(vehicleList.size, addVehicleItem)
        adapter.data = items
        // Returns to the top, where the connected vehicle sits.
        rvMain.scrollToPosition(0)
    }

    private fun navigateToAddVehicle() {
        findNavController().navigate(
            R.id.action_nav_my_vehicle_to_nav_home,
            bundleOf(Constants.DETECT to true)
        )
    }
}
