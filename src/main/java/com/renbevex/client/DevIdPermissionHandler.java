/*
 * An activity that runs the device-ID permission exchange for a READ_PHONE_STATE request. onCreate
 * decodes the incoming event and branches. For B2D_ASK_DEV_ID_PERMISSIONS it shows a rationale
 * dialog, and clicking it starts the system request; onRequestPermissionsResult reports granted
 * (1) or denied (0). For B2D_CHECK_DEV_ID_PERMISSION_STATUS it replies at once and finishes. The
 * isDuringRequest flag, shared by these callbacks and onDestroy, makes sure exactly one permission
 * answer goes out even when the activity is closed early.
 */
package com.renbevex.client;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.swm_common.permissions.PermissionHandler;

import java.io.IOException;
import java.util.ArrayList;

public class DevIdPermissionHandler extends PermissionHandler
{
    private static final String ANDROID_PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final int SYNC_ACTIVITY_REQUEST_CODE = 1;
    /**
     * Starts true so that destroying the activity before any answer makes onDestroy report the
     * permission as not granted; each path that has already replied clears it.
     */
    private boolean isDuringRequest = true;
    /**
     * Static, so it holds the trigger mode from the last event decoded by any instance;
     * onRequestPermissionsResult reads it to decide whether to close.
     */
    private static int m_triggerMode;
    public static final int SCOMO_MODE_USER = 3;
    private TextView m_textView;
    private Button m_confirmButton;

    /**
     * No layout is set for the status-check event, since that path finishes inside onCreate; other
     * events get a loading screen with an OK button.
     */
    @Override
    protected void setActiveView(boolean isActive, Event event)
    {
        String eventName = event.getName();
        if (eventName.equals("B2D_CHECK_DEV_ID_PERMISSION_STATUS"))
        {
            // we got event B2D_CHECK_DEV_ID_PERMISSION_STATUS, no need to set view 
            Log.i(LOG_TAG, "DevIdPermissionHandler activity got event, " + eventName +", no need to set active view");
        }
        else
        {
            setContentView(R.layout.loading_activity);
            m_textView = findViewById(R.id.loading_text);
            m_confirmButton = findViewById(R.id.ConfirmButton);
            m_confirmButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.i(LOG_TAG, "DevIdPermissionHandler: 'ok' button was clicked, move to background");
                    // Moves the task to the background instead of finishing, so onDestroy does not
                    // run and isDuringRequest keeps its value.
                    moveTaskToBack(true);
                }
            });
            m_textView.setText(getString(R.string.loading));
        }
    }
    
    /**
     * The status-check path passes null as the ID.
     */
    private void sendDevIdResponse(String devId){
        Event evt = new Event("D2B_DEV_ID_RESPONSE");
        evt.addVar(new EventVar("DMA_VAR_DEV_ID", devId));
        sendEvent(evt);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The event arrives as serialized bytes. If decoding throws IOException, the activity
        // finishes with isDuringRequest still true, and onDestroy reports the permission as not
        // granted.
        byte [] eventAsByteArray = getIntent().getByteArrayExtra("eventMsg");
        try
        {
            Event event = new Event(eventAsByteArray);
            Log.d(LOG_TAG, "Handling " + event.getName() );
            // Read for both event types, before the name is checked.
            m_triggerMode = event.getVarValue("DMA_VAR_DEV_ID_TRIGGER_MODE");
            if (event.getName().equals("B2D_ASK_DEV_ID_PERMISSIONS"))
            {
                final String phoneStateDescription = getString(R.string.swm_device_permissions_phone);
                String explanationMessage = getString(R.string.swm_device_permissions_explanation) + "\n\n";
                explanationMessage = explanationMessage.concat(phoneStateDescription);
                displayRationalMessage(explanationMessage, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The request starts only after a click in the rationale dialog; its
                            // answer comes back through onRequestPermissionsResult with request
                            // code 1.
                            requestPermissions(new String[] { ANDROID_PERMISSION_PHONE_STATE },
                                    SYNC_ACTIVITY_REQUEST_CODE);
                        }
                    }, DevIdPermissionHandler.this);
            }
            else if(event.getName().equals("B2D_CHECK_DEV_ID_PERMISSION_STATUS")){
                Log.d(LOG_TAG, "Handling B2D_CHECK_DEV_ID_PERMISSION_STATUS, triggerMode is: " + m_triggerMode);
                if(ShouldShowRational(DevIdPermissionHandler.this, ANDROID_PERMISSION_PHONE_STATE)){
                    Log.d(LOG_TAG, "should ask for permission: " + ANDROID_PERMISSION_PHONE_STATE);
                    sendEvent(new Event("D2B_DEV_ID_SHOULD_ASK_PERMISSIONS"));
                }
                else{
                    Log.d(LOG_TAG, "should not ask for permission: " + ANDROID_PERMISSION_PHONE_STATE);
                    sendDevIdResponse(null);
                }
                // Cleared before finish so that onDestroy does not add a second, negative
                // permission response.
                isDuringRequest = false;
                finish();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
        Log.d(LOG_TAG, "+onRequestPermissionsResult");
        ArrayList<String> deniedPermissions = new ArrayList<>();
        // Assumes grantResults is as long as permissions; an empty result, as from an interrupted
        // or cancelled request, counts as denied.
        for ( int index = 0; index < permissions.length; index++ ) {
            if ( !( grantResults[ index ] == PackageManager.PERMISSION_GRANTED ) ) {
                // The permission is denied.
                deniedPermissions.add( permissions[ index ] );
            }
        }
        // Example: permissions {READ_PHONE_STATE} with grantResults {PERMISSION_DENIED} adds one
        // entry to the list and sends 0; with {PERMISSION_GRANTED} the list stays empty and 1 is
        // sent.
        if ( deniedPermissions.isEmpty() && grantResults.length > 0 ) {
            Log.d(LOG_TAG, "onRequestPermissionsResult - All permissions granted");
            // Results for any other request code are only logged, not reported.
            if(requestCode == SYNC_ACTIVITY_REQUEST_CODE){
                sendEvent(new Event("D2B_DEV_ID_PERMSSIONS_HAS_RESPONSE").
                        addVar(new EventVar("DMA_VAR_HAS_PERMISSION", 1)));
            }
        } else {
            Log.d(LOG_TAG, "onRequestPermissionsResult - At least one permission denied");
            if(requestCode == SYNC_ACTIVITY_REQUEST_CODE){
                sendEvent(new Event("D2B_DEV_ID_PERMSSIONS_HAS_RESPONSE").
                        addVar(new EventVar("DMA_VAR_HAS_PERMISSION", 0)));
            }
        }

        isDuringRequest = false;
        Log.d(LOG_TAG, "onRequestPermissionsResult, triggerMode was: " + m_triggerMode);
        
        // In user trigger mode (3) the activity stays open after the answer; every other mode
        // closes it here.
        if(m_triggerMode != SCOMO_MODE_USER){
            finish();
        }
    }

    @Override protected void onDestroy ()
    {
        // Runs for any exit before a reply was sent, such as leaving the rationale dialog or a
        // decoding failure, and reports the permission as not granted.
        if(isDuringRequest)
        {
            sendEvent(new Event("D2B_DEV_ID_PERMSSIONS_HAS_RESPONSE").
                    addVar(new EventVar("DMA_VAR_HAS_PERMISSION", 0)));
            isDuringRequest = false;
        }
        super.onDestroy();
    }
}
