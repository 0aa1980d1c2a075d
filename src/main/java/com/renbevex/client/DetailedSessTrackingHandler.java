package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;

/**
 * This class is responsible for handling detailed session track
 * events generated on servers side
 */
public class DetailedSessTrackingHandler extends EventHandler
{
    private static final String LOG_TAG = "DetailedSessTrackingHandler";

	final static String B2D_MSG_STSTRK_RESULT = "B2D_MSG_STSTRK_RESULT";
    private final static String VAR_STSTRK_RESULT = "VAR_STSTRK_RESULT";

    DetailedSessTrackingHandler(Context context) {
        super(context);
    }

    @Override
    protected void genericHandler(Event event)
    {
        // Other event names are ignored; this event is only logged and nothing is sent back.
        if (event.getName().equals(B2D_MSG_STSTRK_RESULT))
        {
            Log.d(LOG_TAG, "Event B2D_MSG_STSTRK_RESULT contains VAR_STSTRK_RESULT=" + getVarStstrkResult(event));
        }
    }

    /**
     * Extracts from <b>event</b> the event variable VAR_STSTRK_RESULT value.
     * @param event Event received by S&M client to handle.
     */
    private String getVarStstrkResult (Event event)
    {
        // String.valueOf keeps the log line from failing if the value is null, which then prints
        // as "null".
        return String.valueOf(event.getVarValue(VAR_STSTRK_RESULT));
    }
}
