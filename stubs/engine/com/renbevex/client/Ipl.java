/*
 * STAND-IN for the engine's porting layer (IPL): the device id is the platform's ANDROID_ID; the
 * locator answers from the engine stand-in's settings (SmmEngine.setting): swm.engine.location (the
 * device's position, as text) and swm.engine.location.seconds (the time a fix takes, default 0).
 * With no position set a locate request fails (duration -1, no location).
 */
package com.renbevex.client;

import android.content.Context;
import android.provider.Settings;

import com.renbevex.smm.SmmEngine;

public class Ipl {

    public static int getLocateDuration() {
        if (getLocation() == null) return -1;
        String seconds = SmmEngine.setting("swm.engine.location.seconds");
        return seconds != null ? Integer.parseInt(seconds.trim()) : 0;
    }

    public static boolean getLocateSuccess() {
        return getLocation() != null;
    }

    public static String getLocation() {
        return SmmEngine.setting("swm.engine.location");
    }

    public static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
