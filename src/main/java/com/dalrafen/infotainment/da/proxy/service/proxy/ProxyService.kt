/*
 * Keeps a listening socket open, with the service in the foreground, for as long as the service
 * lives. A background thread accepts connections, and each client gets its own thread. That thread
 * reads the upstream from the default preferences at that moment, so a new upstream applies to the
 * next connection without a restart. SmartplayApplication.proxyServerStarted is set once the port
 * is bound and cleared when the accept loop ends.
 */
package com.dalrafen.infotainment.da.proxy.service.proxy

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.preference.PreferenceManager
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.NotificationCreator
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket

/**
 * The TCP proxy the head unit connects to on Constants.PROXY_PORT. Each accepted socket is joined
 * by SocketConnect, on a thread of its own, to the upstream host and port saved by
 * DebugConnectionAlert; while no upstream is saved, accepted sockets are closed.
 */
class ProxyService : Service() {

    private var serverSocket: ServerSocket? = null

    override fun onBind(intent: Intent): IBinder = Binder()

    override fun onCreate() {
        super.onCreate()
        startForeground(1111, NotificationCreator.getNotification(this))
        try {
            // Binding throws an IOException, for example when the port is taken; then the flag
            // stays unset and no accept thread starts.
            val server = ServerSocket(Constants.PROXY_PORT)
            serverSocket = server
            SmartplayApplication.proxyServerStarted = true
            Thread { acceptClients(server) }.start()
        } catch (e: IOException) {
            Log.e(TAG, "proxy not started", e)
        }
    }

    private fun acceptClients(server: ServerSocket) {
        try {
            // Only an IOException from accept ends this loop, as happens when onDestroy closes the
            // socket.
            while (true) {
                val client = server.accept()
                Thread { joinUpstream(client) }.start()
            }
        } catch (e: IOException) {
            SmartplayApplication.proxyServerStarted = false
        }
    }

    private fun joinUpstream(client: Socket) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val host = prefs.getString(MainActivity.DEV_MACHINE_IP_ADDRESS, null)
        // A saved port that is not a number, such as "80a", gives null, so the client is closed.
        val port = prefs.getString(MainActivity.TCP_PORT, null)?.toIntOrNull()
        try {
            if (host == null || port == null) {
                Log.w(TAG, "no upstream set: connection closed")
                client.close()
                return
            }
            SocketConnect.connect(client, Socket(host, port))
        } catch (e: IOException) {
            Log.e(TAG, "upstream $host:$port", e)
            client.close()
        }
    }

    override fun onDestroy() {
        serverSocket?.close()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ProxyService"
    }
}
