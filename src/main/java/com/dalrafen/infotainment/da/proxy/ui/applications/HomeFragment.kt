/*
 * Shows the home screen for a vehicle-connection app: a pager of saved vehicles with Bluetooth,
 * Wi-Fi, web-socket and software-update indicators, or one of several full-screen panels for
 * detecting, detected, not-detected and no-vehicle states. The vehicle list arrives from
 * ProfileViewModel as LiveData and rebuilds the pager and a VIN-keyed map. Connection broadcasts,
 * page swipes and button taps set the shared companion `state` and `currentVIN`, then call the
 * matching show method and `updateStatus`. Each show and status method changes views only while
 * the fragment is resumed, so `onResume` redraws the panel from `state` and refreshes the
 * indicators.
 */
package com.dalrafen.infotainment.da.proxy.ui.applications

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayoutMediator
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.adapter.VehiclesAdapter
import com.dalrafen.infotainment.da.proxy.data.VehicleStub
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.ui.profile.ProfileViewModel
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.Injector
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage

import java.util.Date

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import pl.droidsonroids.gif.GifImageView

class HomeFragment : BaseFragment(R.layout.fragment_home) {

    /**
     * These values live in the companion, so they are shared by every instance and survive a new
     * HomeFragment being built; other code can read or set them directly.
     */
    companion object {
        private const val TAG = "HomeFragment"
        /**
         * Read only by the SW_INSTALL_STATUS branch of the receiver; this class never assigns it.
         */
        var connectedVehicleSWUpdateStatus = false
        /**
         * Update flag of the vehicle on the selected page, taken from the adapter in
         * onPageSelected and shown by updateStatus.
         */
        var updateAvailable = false
        /**
         * VIN of the selected page; empty until a page is selected or when the adapter is null,
         * which turns every connection indicator off.
         */
        var currentVIN = ""
        /**
         * Panel to show; onCreate resets it and onResume draws whichever panel it names.
         */
        var state = State.HOME
    }

    /**
     * Each value maps to one show method in onResume, so a new state also needs a branch there.
     */
    enum class State {
        HOME,
        DETECT, //Show detecting view
        DETECTED, //Show detected view
        NOT_DETECTED, //Show no vehicle detected view
        NOT_ADDED //Show no vehicle added view
    }

    /**
     * Rebuilt on every emission of the vehicle list; null until the first emission.
     */
    private var adapter: VehiclesAdapter? = null
    /**
     * VIN to vehicle, used to tell whether the connected web-socket VIN belongs to a saved
     * vehicle; if two vehicles share a VIN, associateBy keeps the last one.
     */
    private var vehicleMap: Map<String?, Vehicle>? = null
    /**
     * Guards against a second registration of the same receiver.
     */
    private var receiverRegistered = false
    /**
     * Lazy because requireContext only works once the fragment is attached; the first read must
     * come after that.
     */
    internal val prefsStorage: PrefsStorage by lazy { PrefsStorage(requireContext()) }
    /**
     * The factory also needs requireContext, so the view model is first used from onViewCreated or
     * later, never before attach.
     */
    private val profileViewModel: ProfileViewModel by viewModels {
        Injector.provideProfileViewModelFactory(requireContext())
    }

    /**
     * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside the app reach it.
     */
    private val connectionEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // SPP and Wi-Fi events only redraw the indicators from the SmartplayApplication
                // flags; they change no state.
                Constants.SPP_CONNECTION_ACCEPTED -> {
                    updateStatus()
                }
                Constants.WIFI_CONNECTION -> {
                    updateStatus()
                }
                Constants.WEB_SOCKET_CONNECTION -> {
                    // A non-empty connectedWSVIN means a web socket is up for that VIN; empty
                    // means it went down.
                    if (SmartplayApplication.connectedWSVIN.isNotEmpty()) {
                        // A known VIN refreshes the stored record from current prefs; an unknown
                        // VIN moves to DETECTED so the user can press Connect Now.
                        if (vehicleMap?.containsKey(SmartplayApplication.connectedWSVIN) == true) {
                            // findVehicle answers through a callback; a null result means no
                            // stored record, and nothing is updated.
                            profileViewModel.findVehicle(SmartplayApplication.connectedWSVIN) {
                                it?.let {
                                    updateVehicle(it, true)
                                    Log.d("CAPP", "Home updating connected VIN")
                                }
                            }
                            // Runs without waiting for the findVehicle callback, so the indicators
                            // reflect the flags at the time of the broadcast.
                            updateStatus()
                        } else {
                            state = State.DETECTED
                            showDetectedView()
                        }
                    }else {
                        // Disconnect: the pages are redrawn so they can drop their connected look,
                        // then the indicators turn off through the VIN match in the status
                        // methods.
                        adapter?.notifyDataSetChanged()
                        updateStatus()
                    }

                }

                Constants.SW_INSTALL_STATUS -> {
                    // Only a true extra triggers a redraw; a false or missing extra is ignored.
                    if(intent.getBooleanExtra(Constants.SW_INSTALL_STATUS_VALUE, false)){
                        // Posted to the main looper because view changes must run on the UI
                        // thread.
                        Handler(Looper.getMainLooper()).post {
                            showSWUpdateStatus(connectedVehicleSWUpdateStatus)
                        }
                    }
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched with the DETECT argument set to true, the fragment starts in the detecting
        // panel; any other launch starts at HOME, overwriting whatever state the companion held.
        state = if (arguments?.getBoolean(Constants.DETECT, false) == true) {
            State.DETECT
        } else {
            State.HOME
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lambda argument is ignored and the value is read back from the LiveData, which
        // yields the same list inside the observer.
        profileViewModel.vehicleList.observe(viewLifecycleOwner) {
            val vehicles = profileViewModel.vehicleList.value ?: listOf()
            vehicleMap = vehicles.associateBy({ it.vin }, { it })
            // A new adapter per emission so the pager and map always hold the latest list.
            adapter = VehiclesAdapter(this)
            adapter?.setItem(vehicles)
            view.findViewById<ViewPager2>(R.id.vp_main_view).adapter = adapter

            // Attached again on each emission so the dots follow the new adapter; the false flag
            // stops tab clicks from animating with smooth scroll, and tabs get empty text so only
            // the dot drawable shows.
            TabLayoutMediator(
                view.findViewById(R.id.vp_main_dots),
                view.findViewById<ViewPager2>(R.id.vp_main_view),
                false
            ) { tab, _ -> //Styling each tab here
                tab.text = ""
            }.attach()
            // An empty list always forces NOT_ADDED; a non-empty list leaves the current state as
            // it is.
            if (vehicles.isEmpty()) {
                state = State.NOT_ADDED
                showNoVehicleAddedView()
            }
        }

        view.findViewById<ViewPager2>(R.id.vp_main_view)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // A null adapter gives an empty VIN and no update, which turns all connection
                    // indicators off.
                    currentVIN = adapter?.getVin(position) ?: ""
                    updateAvailable = adapter?.getUpdate(position) ?: false
                    updateStatus()
                }
            })

        // The receiver is registered here but only unregistered in onDestroy. If the view is
        // rebuilt without the fragment being destroyed, it stays registered once.
        registerConnectionEventReceiver(true)

        setBottomBarSelection()

        // The FAQ and update tiles navigate by fixed actions; the update tile passes the selected
        // page's VIN so the target screen knows which vehicle to show.
        requireView().findViewById<ConstraintLayout>(R.id.faq_button)
            .setOnClickListener {
                findNavController()
                    .navigate(R.id.action_nav_home_to_nav_FAQ)
            }

        requireView().findViewById<ConstraintLayout>(R.id.update_status)
            .setOnClickListener {
                findNavController()
                    .navigate(
                        R.id.otaNotificationFragment,
                        bundleOf(Constants.CURRENT_VIN to currentVIN)
                    )
            }

        // The button's current text decides what a tap does, since each panel sets a different
        // label: Add Your Vehicle opens the pairing dialog, Connect Now registers the vehicle, Try
        // Again restarts detection.
        requireView().findViewById<Button>(R.id.bt_connected_car_label).setOnClickListener {
            val button: Button = requireView().findViewById<Button>(R.id.bt_connected_car_label)
            if (button.text.toString() == requireContext().getString(R.string.add_your_vehicle)) {
                showPairingInstructions(requireContext())
            } else if (button.text.toString() == requireContext().getString(R.string.connect_now)) {
                // The label changes before validateVin's callback returns, so a second tap no
                // longer matches Connect Now and does nothing.
                button.text = requireContext().getString(R.string.connecting)
                // Registers the VIN found on the web socket, either updating its saved record or
                // adding a new one.
                validateVin(SmartplayApplication.connectedWSVIN)
                // State is set before showHomeView so that a later onResume shows the home panel
                // too.
                state = State.HOME
                showHomeView()
                updateStatus()
                adapter?.notifyDataSetChanged()
            } else if (button.text.toString() == requireContext().getString(R.string.try_again)) {
                // Detection restarts without changing `state`; connectionCheckStatus sets it when
                // it finishes.
                showDetectingView()
            }
        }


    }

    /**
     * true registers for four actions; false unregisters.
     */
    private fun registerConnectionEventReceiver(register: Boolean) {
        if (register){
            // A repeat call with true returns here, so the receiver is registered at most once.
            if (receiverRegistered) return
            receiverRegistered = true
            val connectionIntentFilter = IntentFilter(Constants.WEB_SOCKET_CONNECTION)
            connectionIntentFilter.addAction(Constants.SPP_CONNECTION_ACCEPTED)
            connectionIntentFilter.addAction(Constants.WIFI_CONNECTION)
            connectionIntentFilter.addAction(Constants.SW_INSTALL_STATUS)
            ContextCompat.registerReceiver(
                requireContext(),
                connectionEventReceiver,
                connectionIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }else{
            // The false branch does not check the flag; it expects a registration made earlier.
            requireContext().unregisterReceiver(connectionEventReceiver)
        }
    }

    private fun setBottomBarSelection() {
        // The home item is no destination, so the NavController never checks it: it is checked here.
        val menu = activity?.findViewById<BottomNavigationView>(R.id.bottomBar)?.menu
        val item = menu?.findItem(R.id.nav_applications_list)
        item?.setChecked(true)
    }

    override fun onResume() {
        super.onResume()

        // Redraws the panel named by `state`, including changes made while the fragment was
        // paused, when the show methods skipped their view work.
        when (state) {
            State.DETECT -> showDetectingView()
            State.HOME -> showHomeView()
            State.DETECTED -> showDetectedView()
            State.NOT_DETECTED -> showNoVehicleDetectedView()
            State.NOT_ADDED -> showNoVehicleAddedView()
        }
        // The indicators are refreshed on every resume because the connection flags can change
        // while the fragment is paused.
        updateStatus()
    }

    /**
     * INVISIBLE keeps each view's layout space, so the panels do not shift when swapped; every
     * show method calls this first so only its own views stay visible.
     */
    private fun hideAll() {
        requireView().findViewById<ConstraintLayout>(R.id.mainView).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.initView).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_vehicle_image).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_model_image).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_no_vehicle_added_label).visibility =
            View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_connected_car_label).visibility =
            View.INVISIBLE
        requireView().findViewById<Button>(R.id.bt_connected_car_label).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.view_detected).visibility = View.INVISIBLE
        requireView().findViewById<GifImageView>(R.id.iv_vehicle_loading_image).visibility =
            View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_detecting).visibility = View.INVISIBLE
    }

    /**
     * Fills the detected panel from the model and hardware numbers in prefs, and makes the button
     * a Connect Now action.
     */
    fun showDetectedView() {
        if (isResumed) {
            hideAll()
            requireView().findViewById<ConstraintLayout>(R.id.initView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_model_image).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.bt_connected_car_label).visibility =
                View.VISIBLE
            // The model number picks the label and picture; model 15 is split again by hardware
            // number, and any unlisted number falls back to model1 and its default image.
            if (prefsStorage.modelNumber == "15") {
                if (prefsStorage.hwNumber == "3A102-72S00") {
                    requireView().findViewById<TextView>(R.id.tv_detected).text =
                        requireContext().getString(
                            R.string.detected,
                            requireContext().getString(R.string.model3)
                        )
                    requireView().findViewById<ImageView>(R.id.iv_model_image)
                        .setImageDrawable(context?.getDrawable(R.drawable.model_3))
                } else {
                    requireView().findViewById<TextView>(R.id.tv_detected).text =
                        requireContext().getString(
                            R.string.detected,
                            requireContext().getString(R.string.model2)
                        )
                    requireView().findViewById<ImageView>(R.id.iv_model_image)
                        .setImageDrawable(context?.getDrawable(R.drawable.model_2))
                }
            } else if (prefsStorage.modelNumber == "26") {
                requireView().findViewById<TextView>(R.id.tv_detected).text =
                    requireContext().getString(
                        R.string.detected,
                        requireContext().getString(R.string.model4)
                    )
                requireView().findViewById<ImageView>(R.id.iv_model_image)
                    .setImageDrawable(context?.getDrawable(R.drawable.model_4))
            } else if (prefsStorage.modelNumber == "29") {
                requireView().findViewById<TextView>(R.id.tv_detected).text =
                    requireContext().getString(
                        R.string.detected,
                        requireContext().getString(R.string.model5)
                    )
                requireView().findViewById<ImageView>(R.id.iv_model_image)
                    .setImageDrawable(context?.getDrawable(R.drawable.model_5))
            } else {
                requireView().findViewById<TextView>(R.id.tv_detected).text =
                    requireContext().getString(
                        R.string.detected,
                        requireContext().getString(R.string.model1)
                    )
                requireView().findViewById<ImageView>(R.id.iv_model_image)
                    .setImageDrawable(context?.getDrawable(R.drawable.model))
            }
            // Label text and enabled state are set on every call because other panels give the
            // same button another label.
            requireView().findViewById<ConstraintLayout>(R.id.view_detected).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.bt_connected_car_label).text =
                requireContext().getString(
                    R.string.connect_now
                )
            requireView().findViewById<Button>(R.id.bt_connected_car_label).isEnabled =
                true
        }
    }

    /**
     * Shows the loading animation and starts polling for a web-socket VIN; the result chooses the
     * detected or not-detected panel.
     */
    fun showDetectingView() {
        if (isResumed) {
            hideAll()
            requireView().findViewById<ConstraintLayout>(R.id.initView).visibility = View.VISIBLE
            requireView().findViewById<GifImageView>(R.id.iv_vehicle_loading_image).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_detecting).visibility = View.VISIBLE
            // With a 1000 ms delay and count starting at 0, there are up to four checks (counts 0
            // to 3), so about four seconds pass before NOT_DETECTED.
            connectionCheckStatus(1000, 0)
        }

    }

    /**
     * Warning panel with a Try Again button that starts detection again.
     */
    private fun showNoVehicleDetectedView() {
        if (isResumed) {
            hideAll()
            requireView().findViewById<ConstraintLayout>(R.id.initView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_vehicle_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_vehicle_added_label).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_connected_car_label).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.bt_connected_car_label).visibility =
                View.VISIBLE


            requireView().findViewById<ImageView>(R.id.iv_vehicle_image)
                .setImageDrawable(requireContext().getDrawable(R.drawable.warning_large))
            requireView().findViewById<TextView>(R.id.tv_no_vehicle_added_label).text =
                requireContext().getString(R.string.no_vehicle_detected)
            requireView().findViewById<TextView>(R.id.tv_connected_car_label).text =
                requireContext().getString(R.string.no_vehicle_detected_value)
            requireView().findViewById<Button>(R.id.bt_connected_car_label).text =
                requireContext().getString(R.string.try_again)
            // ORing the underline flag keeps the other paint flags, and repeat calls leave it
            // unchanged.
            requireView().findViewById<Button>(R.id.bt_connected_car_label).paintFlags =
                requireView().findViewById<Button>(R.id.bt_connected_car_label).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            requireView().findViewById<Button>(R.id.bt_connected_car_label).isEnabled =
                true
        }
    }

    /**
     * Info panel with an Add Your Vehicle button that opens the pairing dialog.
     */
    private fun showNoVehicleAddedView() {
        if (isResumed) {
            hideAll()
            requireView().findViewById<ConstraintLayout>(R.id.initView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_vehicle_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_no_vehicle_added_label).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_connected_car_label).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.bt_connected_car_label).visibility =
                View.VISIBLE

            requireView().findViewById<ImageView>(R.id.iv_vehicle_image)
                .setImageDrawable(requireContext().getDrawable(R.drawable.info_large))
            requireView().findViewById<TextView>(R.id.tv_no_vehicle_added_label).text =
                requireContext().getString(R.string.no_vehicle_added)
            requireView().findViewById<TextView>(R.id.tv_connected_car_label).text =
                requireContext().getString(R.string.no_vehicle_added_value)
            requireView().findViewById<Button>(R.id.bt_connected_car_label).text =
                requireContext().getString(R.string.add_your_vehicle)
            requireView().findViewById<Button>(R.id.bt_connected_car_label).paintFlags =
                requireView().findViewById<Button>(R.id.bt_connected_car_label).paintFlags or Paint.UNDERLINE_TEXT_FLAG
            requireView().findViewById<Button>(R.id.bt_connected_car_label).isEnabled =
                true
        }
    }

    /**
     * Only the main pager area is shown; the indicators are drawn by updateStatus.
     */
    private fun showHomeView() {
        if (isResumed) {
            hideAll()
            requireView().findViewById<ConstraintLayout>(R.id.mainView).visibility = View.VISIBLE
        }
    }

    /**
     * Each call waits timeDelay, then reads the web-socket VIN once. Example: no VIN at counts 0,
     * 1, 2 and 3 leads to NOT_DETECTED, while a VIN at count 2 leads to DETECTED after about three
     * seconds.
     */
    private fun connectionCheckStatus(timeDelay: Long, count: Int) {
        checkConnection(timeDelay) {
            if (it) {
                state = State.DETECTED
                showDetectedView()
            } else {
                // Each retry is a new coroutine launched from the callback, so the checks are
                // spaced timeDelay apart rather than run in parallel.
                if (count < 3) {
                    connectionCheckStatus(timeDelay, count + 1)
                } else {
                    state = State.NOT_DETECTED
                    showNoVehicleDetectedView()
                }

            }

        }
    }

    /**
     * Runs in lifecycleScope, so the check happens on the main thread and is cancelled when the
     * fragment is destroyed, which also ends a retry chain.
     */
    private fun checkConnection(delayMillis: Long, isConnected: (Boolean) -> Unit): Job =
        lifecycleScope.launch {
            delay(delayMillis)
            // Connected means only that a web-socket VIN is set; Bluetooth and Wi-Fi are not
            // checked.
            isConnected(SmartplayApplication.connectedWSVIN.isNotEmpty())
        }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // requireContext still works here because the fragment is attached until after onDestroy.
        registerConnectionEventReceiver(false)
    }

    /**
     * Shows the pairing layout as a titleless dialog on a transparent window so the layout's own
     * background shows.
     */
    private fun showPairingInstructions(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so back and outside taps do nothing; only the Got It button closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.pairing_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnGotit = dialog.findViewById<Button>(R.id.btn_gotit)
        // Detection starts before the dialog closes; the fragment is still resumed under a dialog,
        // so the detecting panel is drawn.
        btnGotit.setOnClickListener {
            showDetectingView()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Null while the fragment is detached, so callers use a safe call.
     */
    private fun getMainActivity(): MainActivity? {
        return activity as MainActivity?
    }

    /**
     * Skipped unless the fragment is resumed; onResume calls it again.
     */
    private fun updateStatus() {
        if (isResumed) {
            // With no selected VIN, all three connection indicators show as off, whatever the app
            // flags say.
            if (currentVIN.isNotEmpty()){
                showBTStatus(SmartplayApplication.bluetoothConnected)
                showWifiStatus(SmartplayApplication.wifiConnected)
                showWebSocketStatus(SmartplayApplication.webSocketConnected)
            }else{
                showBTStatus(false)
                showWifiStatus(false)
                showWebSocketStatus(false)
            }
            // The update indicator follows the selected page's flag even when no VIN is selected.
            showSWUpdateStatus(updateAvailable)
        }

    }

    /**
     * Shows Bluetooth as active only when the flag is set and the web socket belongs to the
     * selected vehicle. Example: flag true, socket on VIN A, page on VIN B gives the inactive
     * look.
     */
    private fun showBTStatus(connected: Boolean) {
        try {
            if (connected && SmartplayApplication.connectedWSVIN == currentVIN) {
                requireView().findViewById<ConstraintLayout>(R.id.bluetooth_status).background =
                    requireContext().getDrawable(R.drawable.active_connection_button)
                requireView().findViewById<ImageView>(R.id.bluetooth_status_icon)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.bluetooth)
                    )
                requireView().findViewById<TextView>(R.id.bluetooth_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_active
                    )
                )
                requireView().findViewById<TextView>(R.id.bluetooth_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_active)
                )
                requireView().findViewById<TextView>(R.id.bluetooth_status_text).text =
                    requireContext().getString(R.string.connected)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.bluetooth_status).background =
                    requireContext().getDrawable(R.drawable.inactive_connection_button)
                requireView().findViewById<ImageView>(R.id.bluetooth_status_icon)
                    .setImageDrawable(
                        requireContext().getDrawable(R.drawable.bluetooth_inactive)
                    )
                requireView().findViewById<TextView>(R.id.bluetooth_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_inactive
                    )
                )
                requireView().findViewById<TextView>(R.id.bluetooth_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_inactive)
                )
                requireView().findViewById<TextView>(R.id.bluetooth_status_text).text =
                    requireContext().getString(R.string.notconnected)
            }
        } catch (e: RuntimeException) {
            // requireView throws IllegalStateException, a RuntimeException, when there is no view;
            // it is printed and the indicator stays as it was.
            e.printStackTrace()
        }
    }

    /**
     * Same rule as showBTStatus for the Wi-Fi tile: active only when the flag is set and the
     * socket VIN matches the selected VIN.
     */
    private fun showWifiStatus(connected: Boolean) {
        try {
            if (connected && SmartplayApplication.connectedWSVIN == currentVIN) {
                requireView().findViewById<ConstraintLayout>(R.id.wifi_status).background =
                    requireContext().getDrawable(R.drawable.active_connection_button)
                requireView().findViewById<ImageView>(R.id.wifi_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.wifi)
                )
                requireView().findViewById<TextView>(R.id.wifi_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_active
                    )
                )
                requireView().findViewById<TextView>(R.id.wifi_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_active)
                )
                requireView().findViewById<TextView>(R.id.wifi_status_text).text =
                    requireContext().getString(R.string.connected)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.wifi_status).background =
                    requireContext().getDrawable(R.drawable.inactive_connection_button)
                requireView().findViewById<ImageView>(R.id.wifi_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.wifi_inactive)
                )
                requireView().findViewById<TextView>(R.id.wifi_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_inactive
                    )
                )
                requireView().findViewById<TextView>(R.id.wifi_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_inactive)
                )
                requireView().findViewById<TextView>(R.id.wifi_status_text).text =
                    requireContext().getString(R.string.notconnected)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

    }

    /**
     * Same rule for the internet tile, driven by the web-socket flag.
     */
    private fun showWebSocketStatus(connected: Boolean) {
        try {
            if (connected && SmartplayApplication.connectedWSVIN == currentVIN) {
                requireView().findViewById<ConstraintLayout>(R.id.internet_status).background =
                    requireContext().getDrawable(R.drawable.active_connection_button)
                requireView().findViewById<ImageView>(R.id.internet_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.internet)
                )
                requireView().findViewById<TextView>(R.id.internet_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_active
                    )
                )
                requireView().findViewById<TextView>(R.id.internet_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_active)
                )
                requireView().findViewById<TextView>(R.id.internet_status_text).text =
                    requireContext().getString(R.string.connected)
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.internet_status).background =
                    requireContext().getDrawable(R.drawable.inactive_connection_button)
                requireView().findViewById<ImageView>(R.id.internet_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.internet_inactive)
                )
                requireView().findViewById<TextView>(R.id.internet_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_inactive
                    )
                )
                requireView().findViewById<TextView>(R.id.internet_status_text).setTextColor(
                    requireContext().getColor(R.color.connect_status_text_inactive)
                )
                requireView().findViewById<TextView>(R.id.internet_status_text).text =
                    requireContext().getString(R.string.notconnected)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the connection tiles, this one ignores the VIN and only sets the tile background,
     * icon and name color from the flag.
     */
    internal fun showSWUpdateStatus(swUpdateStatus: Boolean) {
        try {
            if (swUpdateStatus) {
                requireView().findViewById<ConstraintLayout>(R.id.update_status).background =
                    requireContext().getDrawable(R.drawable.active_connection_button)
                requireView().findViewById<ImageView>(R.id.update_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.updates)
                )
                requireView().findViewById<TextView>(R.id.update_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_active
                    )
                )
            } else if (!swUpdateStatus) {
                requireView().findViewById<ConstraintLayout>(R.id.update_status).background =
                    requireContext().getDrawable(R.drawable.inactive_connection_button)
                requireView().findViewById<ImageView>(R.id.update_status_icon).setImageDrawable(
                    requireContext().getDrawable(R.drawable.updates_inactive)
                )
                requireView().findViewById<TextView>(R.id.update_connect_text).setTextColor(
                    requireContext().getColor(
                        R.color.connect_name_text_inactive
                    )
                )
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the callback straight to the view model, which decides whether the VIN is already
     * registered.
     */
    private fun duplicateVehicleRegDataCheck(vin: String,isDuplicate: (Boolean) -> Unit) {
        profileViewModel.duplicateVehicleRegDataCheck(vin, isDuplicate)
    }

    /**
     * Updates an existing record for a registered VIN, or adds a new vehicle built from a stub
     * otherwise.
     */
    private fun validateVin(vin: String) {
        duplicateVehicleRegDataCheck(vin) {
            // Posted to the view so the work runs on the UI thread; if the view is gone, view is
            // null and nothing runs.
            view?.post{
                if (it) {
                    // The lookup uses connectedWSVIN rather than the vin argument; the only caller
                    // passes connectedWSVIN, so they match there.
                    profileViewModel.findVehicle(SmartplayApplication.connectedWSVIN) {
                        it?.let {
                            updateVehicle(it, true)
                        }
                    }
                } else {
                    // A random entry from the default list gives the new vehicle its base fields
                    // before the VIN and prefs values are written over it.
                    val vehicle: Vehicle = VehicleStub.DEFAULT_CARS.random()
                    vehicle.vin = vin
                    updateVehicle(vehicle, false)

                }
            }
        }
    }

    /**
     * Stamps the vehicle with the current time and the software, hardware, serial and model data
     * held in prefs, then saves it through the view model.
     */
    private fun updateVehicle(vehicle:Vehicle, update: Boolean) {
        vehicle.lastConnected = Date()
        vehicle.softwareNumber = prefsStorage.swNumber
        vehicle.softwareVersion = prefsStorage.currentSWVersion
        vehicle.hardwareNumber = prefsStorage.hwNumber
        vehicle.serialNumber = prefsStorage.serialNumber
        vehicle.modelNumber = prefsStorage.modelNumber
        // Uses the same model-number mapping as showDetectedView, so the saved name matches the
        // detected panel.
        if (prefsStorage.modelNumber == "15") {
            if (prefsStorage.hwNumber == "3A102-72S00") {
                vehicle.modelName = requireContext().getString(R.string.model3)
            } else {
                vehicle.modelName = requireContext().getString(R.string.model2)
            }
        } else if (prefsStorage.modelNumber == "26") {
            vehicle.modelName = requireContext().getString(R.string.model4)
        } else if (prefsStorage.modelNumber == "29") {
            vehicle.modelName = requireContext().getString(R.string.model5)
            // Only model 29 gets a model year here; the others keep whatever year the vehicle
            // already had.
            vehicle.modelYear = "2022"
        } else {
            vehicle.modelName = requireContext().getString(R.string.model1)
        }
        // true updates a stored record; false adds a new one.
        if (update)
            profileViewModel.updateVehicle(vehicle)
        else
            profileViewModel.addVehicle(vehicle)
        // Checks fileTransferred on the vehicle as passed in; if true, asks the activity's socket
        // server for a status request, which is skipped when the activity or server is null.
        if(vehicle.fileTransferred == true)
            getMainActivity()?.wsServer?.sendStatusRequest()
    }
}
