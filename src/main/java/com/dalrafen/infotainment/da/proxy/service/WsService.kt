/*
 * Hosts a WsServer on the port held in Constants.OTA_PORT, started on its own thread when the
 * service is created, and lets bound clients drive OTA messaging through it. sendFileRequest and
 * sendStatusRequest build JSON requests and broadcast them in one of two encodings to all
 * connected clients. cancelTransfer and sendFileRequest toggle the server's cancel flag.
 * restartWebServer stops the server and starts a new one on the next port number after two
 * seconds. The server field is shared across threads, and every caller reaches it null-safely, so
 * calls made while it is null do nothing.
 */
package com.dalrafen.infotainment.da.proxy.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.encrypt
import com.dalrafen.infotainment.da.proxy.utils.NotificationCreator

import java.io.File
import java.net.InetSocketAddress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class WsService():Service() {

    var mBinder: IBinder = LocalBinder()
    /**
     * This field is set on the worker thread in invokeWSService and cleared in restartWebServer
     * and onDestroy; null means no server is running.
     */
    var server: WsServer? = null

    inner class LocalBinder : Binder() {
        val serverInstance : WsService
            get() = this@WsService
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val foregroundNotification: android.app.Notification = NotificationCreator.getNotification(this)
            startForeground(1111, foregroundNotification)
        }

        invokeWSService()

    }


    fun restartWebServer() {
        server?.stop()
        server = null
        // Each restart moves to the next port, so port N becomes N+1, and because the constant is
        // shared, later starts also use the new port.
        Constants.OTA_PORT = Constants.OTA_PORT+ 1
        // The two-second wait runs on the Default dispatcher, so the main thread is not blocked,
        // and invokeWSService then spawns its own thread.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.Default) {
                delay(2000)
                invokeWSService()
            }
        }
    }


    fun invokeWSService() {

        // The server is built and started off the calling thread, and any exception is only
        // printed, which can leave server null or pointing at an unstarted instance.
        val serverThread =  Thread {
            try {
                    server = WsServer(InetSocketAddress(Constants.OTA_PORT), applicationContext, this)
                    val newServer = server!!
                    // The timeout is set to 180 before start so it applies from the first
                    // connection.
                    newServer.connectionLostTimeout = 180
                    newServer.start()

            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
        serverThread.start()

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
       // START_STICKY asks the system to recreate the service if it is killed; no work happens
       // here because the server starts in onCreate.
       return START_STICKY
    }

    override fun onDestroy() {
        server?.stop()
        server = null
    }


    fun cancelTransfer() {
        // This only sets the flag on the current server; the code that reads it lives in WsServer.
        server?.cancelTransfer = true
    }

    fun sendFileRequest(notification: Notification) {
        // The flag is cleared first so that an earlier cancel does not block this new request.
        server?.cancelTransfer = false

        try {

            // A request is broadcast only if 1_delta.rdp exists in the app files directory;
            // otherwise nothing is sent and no error is raised.
            val zipFilePath = (filesDir.getPath() + "/" + "1_delta.rdp")
            val destinationFile = File(zipFilePath)
            if (destinationFile.exists()) {

                var requestMsg: JSONObject = JSONObject()
                requestMsg.put("Request","MSIL_OTA_PACKAGE")
                requestMsg.put("version",notification.version)
                // The size is sent as a string of the file length in bytes; for example, a
                // 1048576-byte file is sent as "1048576".
                requestMsg.put("size",destinationFile.length().toString())
                // CRITICAL maps to "critical", SILENT maps to "silent", and any other type stays
                // "normal".
                var updateType:String = "normal"
                if (notification.updateType == OtaUpdateType.CRITICAL) {
                    updateType = "critical"
                } else if (notification.updateType == OtaUpdateType.SILENT) {
                    updateType = "silent"
                }
                requestMsg.put("type", updateType)
                Log.d("CAPP",requestMsg.toString())
                // The supportRIV flag selects between encrypt() and MainActivity.encBinary, and
                // sendStatusRequest uses the same rule.
                if (SmartplayApplication.supportRIV) {
                    server?.broadcast(encrypt(requestMsg.toString()))
                }else {
                    server?.broadcast(MainActivity.encBinary(requestMsg.toString()))
                }

            }

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendStatusRequest() {
        var requestMsg: JSONObject = JSONObject()
        // The status request carries only the Request field.
        requestMsg.put("Request","MSIL_OTA_STATUS")
        if (SmartplayApplication.supportRIV) {
            server?.broadcast(encrypt(requestMsg.toString()))
        }else {
            server?.broadcast(MainActivity.encBinary(requestMsg.toString()))
        }
    }

    companion object {
        private const val TAG = "WsService"
    }

}
