/*
 * STAND-IN for the engine's porting layer (IPL): the device id is the platform's ANDROID_ID; this
 * machine has no locator, so a locate request fails (duration -1, no location).
 */
package com.renbevex.client;

import android.content.Context;
import android.provider.Settings;

public class Ipl {

    public static int getLocateDuration() {
        return -1;
    }

    public static boolean getLocateSuccess() {
        return false;
    }

    public static String getLocation() {
        return null;
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
