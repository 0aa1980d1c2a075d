/*
 * Shows a pass/fail confirmation screen when the post-settings status request event arrives, and
 * answers with one response event whose result variable is 0 for pass or 1 for fail. Other event
 * names are logged but leave the content view unchanged.
 */
package com.renbevex.client.ui;

import android.util.Log;
import android.view.View;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.client.R;

public class PostSettingsStatusConfirm extends DilActivity {

    private static final String D2B_POST_SETTINGS_STATUS_RES = "D2B_POST_SETTINGS_STATUS_RES";
    private static final String VAR_POST_SETTINGS_STATUS_RESULT = "VAR_POST_SETTINGS_STATUS_RESULT";

    /**
     * Public so the sender can use the same name that setActiveView matches against.
     */
    public static final String B2D_POST_SETTINGS_STATUS_REQ = "B2D_POST_SETTINGS_STATUS_REQ";

    @Override
    protected void setActiveView(boolean isActive, Event event) {
        // isActive is only logged here; the layout choice depends on the event name alone.
        Log.d("Activity", "PostSettingsStatusConfirm.setActiveView: " + isActive);
        String eventName = event.getName();
        Log.i(LOG_TAG, "PostSettingsStatusConfirm activity got event, " + eventName);

        if (eventName.equals(B2D_POST_SETTINGS_STATUS_REQ)) {
            setContentView(R.layout.descmo_pss_confirm);
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onPassButtonClicked(View view) {
        sendEvent(new Event(D2B_POST_SETTINGS_STATUS_RES)
                .addVar(new EventVar(VAR_POST_SETTINGS_STATUS_RESULT, 0)));
    }

    @SuppressWarnings("UnusedParameters")
    public void onFailButtonClicked(View view) {

        // Same event and variable as the pass handler; only the value differs.
        sendEvent(new Event(D2B_POST_SETTINGS_STATUS_RES)
                .addVar(new EventVar(VAR_POST_SETTINGS_STATUS_RESULT, 1)));
    }

}
