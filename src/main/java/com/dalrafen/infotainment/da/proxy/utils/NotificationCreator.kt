package com.dalrafen.infotainment.da.proxy.utils

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dalrafen.infotainment.da.proxy.R

/**
 * The notification that the app's foreground services show, on the channel that
 * SmartplayApplication creates.
 */
object NotificationCreator {
    /**
     * This must equal the id of the channel that SmartplayApplication creates.
     */
    private const val CHANNEL_ID = "SmarplayProSync"

    fun getNotification(context: Context): Notification =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(context.getString(R.string.app_name))
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .build()
}
