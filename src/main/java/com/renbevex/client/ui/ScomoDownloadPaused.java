/*
 * Shows the paused state of a SCOMO download. Each call to setActiveView inflates the layout and
 * sets the title. It then wires the resume and cancel buttons so that each sends its own event.
 * Finally it fills in the download size and the list of updated apps, both derived from the passed
 * event by inherited helpers.
 */
package com.renbevex.client.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevex.app.Event;
import com.renbevex.client.R;

public class ScomoDownloadPaused extends ScomoConfirmProgressBase {
    private TextView m_sizeTextView = null;
    private TextView m_updatedListTextView = null;

    private Button m_resumeButton = null;

    @Override
    protected void setActiveView(boolean isActive, Event event) {
        Log.d("Activity", "ScomoDownloadPaused.setActiveView: " + isActive);
        // This must run before any findViewById call below, because those lookups search the
        // layout inflated here.
        setContentView(R.layout.scomo_download_paused);
        ((TextView) findViewById(R.id.progressTitle)).setText(getString(R.string.scomo_download_in_suspend));
        Button cancelButton = findViewById(R.id.scomoDownloadCancelButton);

        m_resumeButton = findViewById(R.id.scomoDownloadResumeButton);
        // Enabled and shown explicitly here, so the buttons appear whatever state the layout gives
        // them.
        m_resumeButton.setEnabled(true);
        m_resumeButton.setVisibility(View.VISIBLE);

        m_resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only sends the event and does not change this screen itself.
                sendEvent(new Event("D2B_SCOMO_RESUME"));
            }
        });

        cancelButton.setEnabled(true);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(new Event("D2B_SCOMO_CANCEL"));
            }
        });

        // Looked up on every call: setContentView above rebuilds the layout each time.
        m_sizeTextView = findViewById(R.id.downloadingSize);
        m_sizeTextView.setText(getDpSizeText(event));
        String updatedAppList = getAppListString(this, event, true);
        m_updatedListTextView = findViewById(R.id.downloadingText);
        m_updatedListTextView.setText(updatedAppList);
    }
}
