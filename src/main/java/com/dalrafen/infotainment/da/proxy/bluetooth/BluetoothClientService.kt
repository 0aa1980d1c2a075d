package com.dalrafen.infotainment.da.proxy.bluetooth

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.NotificationCreator

/**
 * The foreground Service that owns the RFCOMM link (BluetoothConnectionService). MainActivity
 * starts and stops it; BluetoothConnectionService restarts it when the link is lost. The head
 * unit is sent the phone's address and ports again whenever the web server (re)starts or the
 * head unit asks for them over the WebSocket.
 */
class BluetoothClientService : Service() {

    private var connectionService: BluetoothConnectionService? = null

    /**
     * The receiver gets both actions, the web server start and the head unit's request. Either one
     * makes the connection service send the address and ports again.
     */
    private val ipAddressRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            connectionService?.sendRequest()
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // This runs first, so the service is in the foreground before anything else is set up.
        // ProxyService uses the same id and the same notification.
        startForeground(1111, NotificationCreator.getNotification(this))
        connectionService = BluetoothConnectionService.getInstance(this)
        val filter = IntentFilter(Constants.WEB_SERVER_STARTED).apply { addAction(Constants.IP_ADDRESS_REQUEST) }
        // Because the receiver is not exported, only broadcasts sent from within this app reach
        // it.
        ContextCompat.registerReceiver(this, ipAddressRequestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        // The receiver is unregistered before cleanup, so no late broadcast reaches a connection
        // service that has already been cleaned up.
        unregisterReceiver(ipAddressRequestReceiver)
        connectionService?.cleanup()
        super.onDestroy()
    }
}
