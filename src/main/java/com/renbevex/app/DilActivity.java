package com.renbevex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renbevex.client.ClientService;

import java.io.IOException;

/**
 * Base of the screens ClientService starts for a B2D event: the event comes as the "eventMsg"
 * extra (Event.toByteArray()) and is handed to setActiveView; replies go back with sendEvent.
 */
public abstract class DilActivity extends Activity {

    /**
     * The tag is set per instance, so log lines name the concrete screen class.
     */
    protected String LOG_TAG = getClass().getSimpleName();

    protected abstract void setActiveView(boolean isActive, Event ev);

    /** Called when the screen comes to the foreground (true) or leaves it (false). */
    protected void doSetVisible(boolean isVisible) {
    }

    protected void sendEvent(Event ev) {
        SmmClient.sendEventToSmmService(this, ClientService.class, ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen started without eventMsg shows nothing until an intent brings one.
        showEvent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume record this latest intent as the current screen, not the intent
        // the activity first started with.
        setIntent(intent);
        showEvent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The copy points at this class, so a notification brings back exactly this screen with
        // its latest event.
        FlowManager.sCurrentScreen = new Intent(getIntent()).setClass(this, getClass());
        doSetVisible(true);
    }

    @Override
    protected void onPause() {
        doSetVisible(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // sCurrentScreen is cleared only while this screen is finishing and is still the current
        // one. An entry written by a newer screen is left in place.
        if (isFinishing() && FlowManager.sCurrentScreen != null
                && getClass().getName().equals(FlowManager.sCurrentScreen.getComponent().getClassName())) {
            FlowManager.sCurrentScreen = null;
        }
        super.onDestroy();
    }

    private void showEvent(Intent intent) {
        // A null intent or a missing extra is ignored.
        byte[] msg = intent == null ? null : intent.getByteArrayExtra("eventMsg");
        if (msg == null) {
            return;
        }
        try {
            setActiveView(true, new Event(msg));
        } catch (IOException e) {
            Log.e(LOG_TAG, "bad eventMsg", e);
        }
    }
}
