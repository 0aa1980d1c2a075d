/*
 * Replies to either of two scout request event names with a D2B_SCOMO_SCOUT_RESULT event whose
 * result is always SCOUT_SUCCESS, which is 0. Events with any other name get no reply.
 */
package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

public class ScoutHandler extends EventHandler {
    private static final String TAG = "ScoutHandler";
    public static final String SCOUT_ANDROID_REQUEST = "B2D_SCOMO_ANDROID_SCOUT_REQUEST";
    public static final String SCOUT_GENERIC_AND_ECU_REQUEST = "B2D_SCOMO_GENERIC_SCOUT_REQUEST";
    private final int SCOUT_SUCCESS = 0;

    public ScoutHandler(Context ctx) {
        super(ctx);
    }

    @Override
    protected void genericHandler(Event ev) {
        Log.d(TAG, " receive events");
        // None of the request's variables are read, so both request types always get the same
        // fixed reply.
        if (SCOUT_ANDROID_REQUEST.equals(ev.getName()) || SCOUT_GENERIC_AND_ECU_REQUEST.equals(ev.getName())){
                Event e = new Event("D2B_SCOMO_SCOUT_RESULT").
                                addVar(new EventVar("DMA_VAR_SCOMO_SCOUT_COMP_RESULT", SCOUT_SUCCESS));
                ((ClientService) ctx).sendEvent(e);
        }
    }
}
