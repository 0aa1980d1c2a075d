/*
 * Receives SWM client broadcasts and handles each one by its event_name extra. Update-offer and
 * flow-end events change the stored notifications and the vehicle's update flag. Device and ECU
 * requests are answered with mock replies through SwmcDilResponse. After any matched or unmatched
 * event, the event name and the last download progress go out through a LiveData held in the
 * companion object, so every receiver instance and observer shares that state.
 */
package com.dalrafen.infotainment.da.proxy.swmclient

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.data.NotificationStub
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType
import com.dalrafen.infotainment.da.proxy.data.model.SWMEvents
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository
import com.dalrafen.infotainment.da.proxy.repository.VehicleRepository

import java.io.IOException
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.random.Random

/**
 * Holds no state of its own: data exposes the companion's shared LiveData, so observers see events
 * handled by any instance.
 */
class SwmcDilEventReciever : BroadcastReceiver(), SwmcConstants {

    /**
     * To observe for updates in SWM events
     */
    val data: LiveData<SWMEvents>
        get() = mEventsData


    /**
     * Handles the SWM client DIL event broadcast.
     *
     * @param inContext Context
     * @param inIntent  Intent
     */
    override fun onReceive(inContext: Context, inIntent: Intent) {
        Log.i(LOG_TAG, "+onReceive " + inIntent)
        // Broadcasts with any other action are dropped before the database is touched.
        if (inIntent.action != "SwmcClient.SwmcDilEvent") {
            Log.i(LOG_TAG, "-onReceive=>Intent is not corrected")
            return
        }

        // Rebuilt on each broadcast and stored in the companion. mockHandleEvent needs these set
        // first, because the lateinit fields throw if they are read before onReceive runs.
        notificationRepository = NotificationRepository(AppDatabase.getInstance(inContext).notificationDao())
        vehicleRepository = VehicleRepository(AppDatabase.getInstance(inContext).vehicleDao())
        mockHandleEvent(inContext, inIntent)
        Log.i(LOG_TAG, "-onReceive")
    }

    companion object {
        const val LOG_TAG = "SwmcDilEventReciever::"
        /**
         * Persists across broadcasts and changes only on B2D_SCOMO_DL_PROGRESS, so every other
         * event reports the last known percentage.
         */
        var downloadProgressPercentage: Int = 0
        lateinit var notificationRepository: NotificationRepository
        lateinit var vehicleRepository: VehicleRepository
        val mEventsData: MutableLiveData<SWMEvents> = MutableLiveData()
        lateinit var eventName: String

        /**
         * Handles an SWM event, answering with mock responses.
         */
        internal fun mockHandleEvent(inContext: Context, inIntent: Intent) {
            // The string template turns a missing extra into the text "null", which matches no
            // branch but is still published below.
            eventName = "${inIntent.getStringExtra("event_name")}"
            Log.i(LOG_TAG, eventName)
            // compareTo returning 0 means exact, case-sensitive equality, and only the first
            // matching branch runs.
            if (eventName.compareTo("B2D_SCOMO_DL_CONFIRM_UI") == 0) {
                // Clears the VIN's existing notifications before the new one is inserted further
                // down.
                notificationRepository.deleteNotificationByVIN(SmartplayApplication.updateVIN)
                val criticalVal: Int = inIntent.getIntExtra("DMA_VAR_SCOMO_CRITICAL", 0)
                Log.i(LOG_TAG, "Update type $criticalVal")

                val silentVal: Int = inIntent.getIntExtra("DMA_VAR_SCOMO_ISSILENT", 0)
                Log.i(LOG_TAG, "Update type $silentVal")

                var updateType: OtaUpdateType = OtaUpdateType.NORMAL
                if (silentVal == 1) updateType = OtaUpdateType.SILENT
                // Critical is checked after silent, so when both flags are 1 the result is
                // CRITICAL. Missing extras default to 0, which gives NORMAL.
                if (criticalVal == 1) updateType = OtaUpdateType.CRITICAL

                val size: String? = inIntent.getStringExtra("DMA_VAR_DP_SIZE_MULTI")
                val pkgVendor: String = "${inIntent.getStringExtra("DMA_VAR_CAMPAIGN_DESCRIPTION")}"
                val pkgDesc: String = "${inIntent.getStringExtra("DMA_VAR_FUMO_DP_DESCRIPTION")}"
                // Takes the second comma-separated field, so "pkg,2.1,x" gives "2.1". With no
                // comma the version is empty.
                val version: String = pkgDesc.split(",").getOrElse(1) { "" }

                // Falls back to the current date when the description has no release date.
                var releaseDate: String = SimpleDateFormat("dd-MMM-yyy").format(Date())
                var whatsNew: String = ""

                // The match ignores case, but the fixed offsets read the 11 characters after a
                // leading 13-character label as the date. Text from index 25 on, after one
                // separator character, becomes the what's-new note.
                if (pkgVendor.contains("Release date:", true)) {
                    if (pkgVendor.length >= 24)
                        releaseDate = pkgVendor.substring(13, 24)
                    if (pkgVendor.length > 24)
                        whatsNew = pkgVendor.substring(25)
                }

                Log.i(LOG_TAG, "DP Vendor $pkgVendor")
                Log.i(LOG_TAG, "VIN ${SmartplayApplication.updateVIN}")
                // Picks one stub notification at random and overwrites its fields with the values
                // parsed above.
                val notification =
                    NotificationStub.DEFAULT_NOTIFICATIONS.random(Random.Default)
                notification.version = version
                notification.size = size
                notification.newFeatures = whatsNew
                notification.releaseDate = releaseDate
                notification.vinNumber = SmartplayApplication.updateVIN
                notification.updateType = updateType

                notificationRepository.insert(notification)

                // Flags the vehicle as having an update; if no vehicle has this VIN, nothing
                // changes.
                vehicleRepository.findByVin(SmartplayApplication.updateVIN) { vehicle: Vehicle? ->
                    if (vehicle != null) {
                        vehicle.updateAvailable = true
                        vehicleRepository.update(vehicle)
                    }
                }
            } else if (eventName.compareTo("B2D_SCOMO_FLOW_END_UI") == 0) {
                // Reverses the confirm step by removing the VIN's notifications and clearing the
                // vehicle's update flag.
                notificationRepository.deleteNotificationByVIN(SmartplayApplication.updateVIN)
                vehicleRepository.findByVin(SmartplayApplication.updateVIN) { vehicle: Vehicle? ->
                    if (vehicle != null) {
                        vehicle.updateAvailable = false
                        vehicleRepository.update(vehicle)
                    }
                }
            } else if (eventName.compareTo("B2D_SCOMO_DL_PROGRESS") == 0) {
                // A progress event without the extra resets the percentage to 0.
                downloadProgressPercentage = inIntent.getIntExtra("DMA_VAR_DL_PROGRESS", 0)
            } else if (eventName.compareTo("B2D_HTTP_COMMAND_RESPONSE") == 0) {
                val whatsNew: String = "${inIntent.getStringExtra("DMA_VAR_RESPONSE_DATA")}"
                Log.i(LOG_TAG, "whatsNew $whatsNew")
            } else if (eventName.compareTo("B2D_GET_DEV_ID") == 0) {
                //Send Mock Device ID response
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_DEV_ID_RESPONSE", 0)
            } else if (eventName.compareTo("B2D_ECU_READY_TO_SYNC") == 0) {
                //Send Mock ECU Ready to sync response
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_ECU_STARTED", 0)
            } else if (eventName.compareTo("B2D_SYNC_ECU_HW_REQUEST") == 0) {
                //Send mock sync request response
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_SYNC_ECU_HW_RESPONSE", 0)
            } else if (eventName.compareTo("B2D_ECU_GET_ATTR_REQUEST") == 0) {
                // The requested attribute type goes back as the mock response's integer argument,
                // where the other replies pass 0.
                val attrType: Int = inIntent.getIntExtra("DMA_VAR_ATTR_TYPE", 0)
                Log.i(LOG_TAG, "attr_type$attrType")
                //Send mock Get Attribute Response
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_GET_ATTR_RESPONSE", attrType)
            } else if (eventName.compareTo("B2D_ECU_GET_NEXT_COMP_REQUEST") == 0) {
                //Send mock GetNext component Response
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_GET_NEXT_COMP_RESPONSE", 0)
            } else if (eventName.compareTo("B2D_SET_DL_COMPLETED_ICON") == 0) {
                //Nothing to do for this event
            } else if (eventName.compareTo("B2D_SCOMO_INS_CONFIRM_UI") == 0) {
                //Change the operate choice
                notificationRepository.findByVin(SmartplayApplication.updateVIN) { notification: Notification? ->
                    if (notification != null) {
                        // Marks the stored notification as ready to install once the
                        // install-confirm prompt arrives.
                        notification.operateType = OtaOperateType.CAN_INSTALL
                        notificationRepository.update(notification)
                    }
                }
            } else if (eventName.compareTo("B2D_ECU_INSTALL_COMP_REQUEST") == 0) {
                //Installation
                Log.i(LOG_TAG, "dp verification pass")
                SwmcDilResponse.sendMockResponseToSmm(inContext, "D2B_SCOMO_INSTALL_RESULT", 0)
            } else if (eventName.compareTo("B2D_SCOMO_INSTALL_DONE") == 0) {
                //Fetch the package verification result
                val endResult: Int = inIntent.getIntExtra("DMA_VAR_REPORT_RESULT", 0)
                // The verification result is only logged and changes no stored data.
                Log.i(LOG_TAG, "dp verification status : $endResult")
            }
            // The LiveData value setter must be called on the main thread, so mockHandleEvent
            // needs a main-thread caller such as onReceive.
            mEventsData.value = SWMEvents(eventName, downloadProgressPercentage.toString())
        }

        /**
         * Writes the data to 1_delta.rdp and then sends a mock accept response
         */
        private fun writeToFile(data: String, context: Context) {
            try {
                val outputStreamWriter =
                    OutputStreamWriter(context.openFileOutput("1_delta.rdp", Context.MODE_PRIVATE))
                outputStreamWriter.write(data)
                outputStreamWriter.close()
                Handler(Looper.getMainLooper()).postDelayed({
                    SwmcDilResponse.sendMockResponseToSmm(context, "D2B_SCOMO_ACCEPT", 0)
                }, 1000)
            } catch (e: IOException) {
                Log.e("Exception", "File write failed: $e")
            }
        }
    }
}
