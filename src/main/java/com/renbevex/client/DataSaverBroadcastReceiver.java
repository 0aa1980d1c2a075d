/*
 * Reacts to a broadcast by re-reading the background-data restriction status through
 * DataSaverUtils. If restriction is on and the app is not whitelisted, it shows the data saver
 * notification; otherwise it dismisses it.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbevex.app.SmmReceive;
import com.renbevex.client.ui.DataSaverNotification;

public class DataSaverBroadcastReceiver extends SmmReceive
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(LOG_TAG, "DataSaver status changed");

        // Any status other than DISABLED counts as enabled here; below API level N the status
        // always reads as DISABLED, so this branch is never taken there.
        if(DataSaverUtils.isEnabled(context) && !DataSaverUtils.isWhitelisted(context)){
            Log.d(LOG_TAG, "Active network metered, data saver enabled, client not whitelisted");
            DataSaverNotification.show(context, R.string.datasaver_notif_title, R.string.datasaver_notif_msg,
                    DataSaverUtils.ENABLE_DS_NOTIF_ID);
        }
        else{
            Log.d(LOG_TAG, "data saver disabled");
            // Uses the same notification ID as the show call, so the notification removed is the
            // one shown earlier.
            DataSaverNotification.dismiss(context, DataSaverUtils.ENABLE_DS_NOTIF_ID);
        }
    }
}
