/*
 * Shows the screen telling the user that an install was interrupted or canceled, using the event
 * passed to setActiveView. setActiveView inflates the layout, then setInterruptionText finds the
 * text views and fills them from the event, and the confirm button closes the screen. Stopping the
 * activity always finishes it.
 */
package com.renbevex.client.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renbevex.app.Event;
import com.renbevex.client.R;

public class ScomoInstallInterrupted extends ScomoConfirmProgressBase {

	private static final String B2D_SCOMO_INS_CANCELED_UI = "B2D_SCOMO_INS_CANCELED_UI";
	private Button m_confirmButton;
	private TextView m_textViewHeader, m_textViewList, m_textViewFooter ;

	/** Called when the activity is stopped */
	  @Override
	  protected void onStop()
	  {
		  // stopActivity runs before finish, so leaving the foreground ends this screen instead of
		  // keeping it on the back stack.
		  stopActivity();
	      finish();
	  }    
	  
	@Override
	protected void setActiveView(boolean isActive, Event event) {
	    Log.d(LOG_TAG, "+setActiveView");
	    setContentView(R.layout.scomo_install_interrupted);
	    setInterruptionText(event);
        // Found after setContentView because each call inflates the layout again and replaces the
        // earlier views.
        m_confirmButton = findViewById(R.id.ConfirmButton);
        m_confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    Log.i(LOG_TAG, "close button was clicked, finish");
                }
            });
        Log.d(LOG_TAG, "-setActiveView");
	}

    private void setUpdatesListIntoTextViews(String appListString) {
        // The header string and the footer string are joined with one space and shown together in
        // the header view.
        String headerText = ScomoInstallInterrupted.this.getString(R.string.install_interruption_activity_header)
                + " " +  ScomoInstallInterrupted.this.getString(R.string.install_interruption_activity_footer);
        m_textViewHeader.setText(headerText);
        m_textViewList.setText(appListString);
    }	  
	  
    private void setInterruptionText(Event event) {
    	String appListString = getAppListString(this, event, true);
        // If the list built with the true flag comes back empty, it is built again with false, so
        // the list view gets text when either call yields any.
        if(appListString.length() == 0) {
        	appListString = getAppListString(this, event, false);
        }
        
        // Looked up on every event: setActiveView inflates the layout again each time.
        	m_textViewHeader = findViewById(R.id.InstallInterruptedHeader);
        	m_textViewList = findViewById(R.id.InstallInterruptedList);
        	m_textViewFooter = findViewById(R.id.InstallInterruptedFooter);
        
    	// A canceled event shows only the cancel message in the header, and the list view keeps
    	// its text from the layout.
    	if(event.getName().equals(B2D_SCOMO_INS_CANCELED_UI)){
    		m_textViewHeader.setText(getString(R.string.install_canceled));
    	}
		else{
		    setUpdatesListIntoTextViews(appListString);
		}
    Log.d(LOG_TAG, "-setInterruptionText");
        
    }
}
