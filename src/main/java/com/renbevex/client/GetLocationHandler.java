/*
 * Answers a location request by asking Ipl for a locate duration and replying through
 * ClientService. A duration of -1 is rejected at once; otherwise, if its absolute value is under
 * the timeout, a background thread waits that many seconds and then sends a timeout, result or
 * failure event.
 */
package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

public class GetLocationHandler extends EventHandler
{

    private static String LOG_TAG = "GetLocationHandler";
    private int duration = 0;

    public GetLocationHandler(Context context)
    {
        super(context);
    }

    @Override
    protected void genericHandler(Event e)
    {
        // A duration whose absolute value reaches this timeout gets no reply at all; for example,
        // a duration of 12 with a timeout of 10 sends nothing.
        int timeout = e.getVarValue("DMA_VAR_TIMEOUT_SEC");
        Log.i(LOG_TAG, "!!! Get location: timeout = " + timeout);
        duration = Ipl.getLocateDuration();

        if (duration == -1)
        // IPL failure
        {
            sendEvent("D2B_LOCATE_REJECT");
            return;
        }

        // The sign of the duration picks the outcome. With a timeout of 10, a duration of -3 waits
        // three seconds and then sends D2B_LOCATE_TIMEOUT, while 3 waits as long and then asks Ipl
        // whether the locate succeeded.
        if (Math.abs(duration) < timeout)
        {
            // This request's own duration: a later request overwrites the field.
            final int duration = this.duration;
            new Thread()
            {
                @Override
                public void run()
                {
                    // An interrupt only ends the current one-second step early and is logged, so
                    // the loop still runs every step.
                    for (int i = 0; i < Math.abs(duration); i++)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            Log.d(LOG_TAG, "Thread sleep failed " + e.toString());
                        }
                    }

                    if (duration < 0)
                    {
                        sendEvent("D2B_LOCATE_TIMEOUT");
                    } else if (Ipl.getLocateSuccess())
                    {
                        String location = Ipl.getLocation();
                        sendEvent("D2B_LOCATE_RESULT", location);
                    } else
                    {
                        sendEvent("D2B_LOCATE_FAILED");
                    }


                }
            }.start();
        }
    }

    private void sendEvent(String name, String location)
    {
        Event event = new Event(name);
        // Only the result event carries the location; for any other name the location argument is
        // ignored.
        if ("D2B_LOCATE_RESULT".equals(name))
        {
            event.addVar(new EventVar("DMA_VAR_LOCATE_RESULT", location));
        }
        ((ClientService) ctx).sendEvent(event);
    }

    private void sendEvent(String name)
    {
        sendEvent(name, null);
    }
}
