/*
 * Runs as a foreground service that, once created, starts ClientService, listens for in-app
 * "SwmcClient.SwmcDilEvent" broadcasts and asks the Smm service to turn on periodic update checks.
 * onCreate performs these steps in order: go foreground, start ClientService, register the
 * receiver, send the trigger event. onDestroy undoes them by removing the receiver's data from
 * SdlEventsRepository, stopping ClientService through the same stored intent and unregistering the
 * receiver. Bound clients receive the running instance through LocalBinder.
 */
package com.dalrafen.infotainment.da.proxy.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat

import com.dalrafen.infotainment.da.proxy.repository.SdlEventsRepository
import com.dalrafen.infotainment.da.proxy.swmclient.SwmcDilEventReciever
import com.dalrafen.infotainment.da.proxy.utils.NotificationCreator
import com.renbevex.app.Event
import com.renbevex.app.SmmClient
import com.renbevex.client.ClientService

class SWMClientService : Service() {
    /**
     * The same binder is returned for every bind, so all in-process clients reach this one service
     * instance.
     */
    var mBinder : IBinder = LocalBinder()
    private var dilEventListener: SwmcDilEventReciever? = null
    /**
     * Assigned in startSwmClientService and reused in onDestroy to stop that same ClientService,
     * so onDestroy relies on onCreate having set it.
     */
    private lateinit var intent: Intent

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val foregroundNotification: Notification = NotificationCreator.getNotification(this)
            // On O and later the service is promoted to foreground with notification ID 1111
            // before any other setup runs.
            startForeground(1111, foregroundNotification)
        }
        // An IllegalStateException from starting ClientService is only printed, so receiver
        // registration and the trigger event still run.
        try {
            startSwmClientService()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        initSWMBroadcastReceivers()
        triggerSwmClient()
        Log.d(LOG_TAG,"onCreate SWMClientService")
    }

    override fun onDestroy() {
        super.onDestroy()
        // This mirrors the addData call in initSWMBroadcastReceivers and is skipped when the
        // listener or its data is null.
        dilEventListener?.data?.let {
            SdlEventsRepository.createInstance().removeDataSource(it)
        }
        this.stopService(intent);
        unregisterReceiver(dilEventListener)
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Class used for the client Binder; hands clients the running service instance.
     */
    inner class LocalBinder : Binder() {
        val serverInstance: SWMClientService
            get() = this@SWMClientService
    }

    private fun startSwmClientService() {
        intent = Intent(applicationContext, ClientService::class.java)
        // check if Android OS is O or later, since Service must be started in foreground
        // while it is in background for Android O and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun initSWMBroadcastReceivers() {
        dilEventListener = SwmcDilEventReciever()
        val intentFilter = IntentFilter()
        intentFilter.addAction("SwmcClient.SwmcDilEvent")
        intentFilter.addCategory("com.dalrafen.infotainment.da.proxy")
        // The receiver's data, when present, is added to the repository before the receiver is
        // registered.
        dilEventListener!!.data?.let {
            SdlEventsRepository.createInstance().addData(it)
        }
        // The filter requires both the action and the category, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching the receiver.
        ContextCompat.registerReceiver(this, dilEventListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Sends one event per onCreate through SmmClient, addressed to ClientService, asking it to
     * enable periodic update checks.
     */
    private fun triggerSwmClient(){
        // Create an event
        val event: Event = Event("SwmClient.ENABLE_PERIODIC_CHECK_FOR_UPDATES")
        // Sending the Event to the Smm Service
        SmmClient.sendEventToSmmService(
            this,
            ClientService::class.java, event
        )
    }

    companion object {
        const val LOG_TAG = "SWMClientService"
    }
}
