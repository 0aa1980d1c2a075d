package com.renbevex.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

/**
 * Static helpers around the platform background data restriction (data saver); not instantiable.
 */
public final class DataSaverUtils {

    public static final String PREFS = "com.renbevex.client.DataSaverUtils.PREFERENCES";
    public static final String DATA_SAVER_NOTIF_FLAG = "dataSaverShouldNotifyFlag";
    /**
     * Shared notification id so a later dismiss call removes the same notification that show
     * posted.
     */
    public static final int ENABLE_DS_NOTIF_ID = 243;
    public static final String LOG_TAG = "DataSaverUtils";

    private DataSaverUtils() {
        // do nothing
    }

    /**
     * True for both the enabled and whitelisted statuses; combine with isWhitelisted to know
     * whether this app is actually restricted.
     */
    public static boolean isEnabled(Context context) {
        return ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED != getBackgroundStatus(context);
    }

    public static boolean isWhitelisted(Context context) {
        return ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED == getBackgroundStatus(context);
    }

    /**
     * Throws a RuntimeException instead of returning false when the connectivity service is
     * unavailable.
     */
    public static boolean isActiveNetworkMetered(Context context) {
        boolean isActiveNetworkMetered = false;

        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null){
            isActiveNetworkMetered = connectivityManager.isActiveNetworkMetered();
        } else {
            throw new RuntimeException("Connectivity manager == null");
        }

        Log.d(LOG_TAG, "DataSaverUtils=> isActiveNetworkMetered returned " + isActiveNetworkMetered);

        return isActiveNetworkMetered;
    }

    /**
     * Before Android N the restriction API does not exist, so the status defaults to disabled and
     * data saver never counts as on.
     */
    private static int getBackgroundStatus(Context context){
        int status = ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED;

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                status = cm.getRestrictBackgroundStatus();
            } else {
                throw new RuntimeException("Connectivity manager == null");
            }
        }

        return status;
    }

    /**
     * Read a boolean value from shared preferences which indicates whether to notify
     * user on data saver restriction or not.
     * @param context Current application context.
     * @return True if need to notify, false else wise.
     */
    public static boolean getDataSaverShouldNotifyFlag(Context context) {

        // Missing key reads as false, so no notification is asked for until the flag is first set.
        SharedPreferences prefs = context.getSharedPreferences(DataSaverUtils.PREFS, Context.MODE_PRIVATE);

        return prefs.getBoolean(DataSaverUtils.DATA_SAVER_NOTIF_FLAG,
                false);
    }

    /**
     * Persist a boolean value to inform the app whether a notification on
     * data saver blocking data transfer was issued.
     * @param context Current application context.
     */
    public static void setDataSaverShouldNotifyFlag(Context context, boolean value) {

        SharedPreferences prefs = context.getSharedPreferences(DataSaverUtils.PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(DataSaverUtils.DATA_SAVER_NOTIF_FLAG, value);

        // apply writes asynchronously; a read straight afterwards in this process still sees the
        // new value.
        editor.apply();
    }

    /**
     * This utility method determines weather data saver is active and
     * blocking data transfer accordingly.
     * @param context Currently running application context.
     * @return True if data saver blocking, false else wise.
     */
    public static boolean isDataSaverBlocking(Context context) {
        // All three must hold: on an unmetered network data saver does not block, even when
        // enabled.
        return (DataSaverUtils.isActiveNetworkMetered(context) &&
                DataSaverUtils.isEnabled(context) &&
                !DataSaverUtils.isWhitelisted(context));
    }
}
