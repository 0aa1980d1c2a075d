/*
 * Creates the app's notification channel when the process starts. It also keeps process-wide
 * server, connection and VIN flags in a companion object that other classes read and write
 * directly. For example, the vehicle list compares each VIN with connectedWSVIN.
 */
package com.dalrafen.infotainment.da.proxy

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

class SmartplayApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity, service or receiver is created, so the
        // channel exists before anything can post to it.
        createNotificationChannel()
    }
    private fun createNotificationChannel() {
        val name = "Smarplay Pro Sync"
        val channelId = "SmarplayProSync"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(channelId, name, importance)
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
    }

    companion object{
        var supportRIV: Boolean = true
        var webServerStarted: Boolean = false
        var proxyServerStarted: Boolean = false
        var wifiConnected: Boolean = false
        var bluetoothConnected: Boolean = false
        var webSocketConnected: Boolean = false
        var updateVIN: String = ""
        var connectedWSVIN: String = ""
        var connectedBTVIN: String = ""
    }
}
