/*
 * Shows the outcome of feature operations when a B2D_DESCMO_RESULT_UI event activates the screen.
 * The result list text goes into one text view. The post settings status code is turned into a
 * sentence and shown in a second view. The confirm button closes the screen.
 */
package com.renbevex.client.descmo;

import android.view.View;
import android.widget.TextView;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;
import com.renbevex.client.R;

/**
 * Activity that shows to the user the results of DESCMO operations.
 */
public class DescmoResultHandler extends DilActivity {

    private static final String VAR_DESCMO_FEATURE_RESULT = "VAR_DESCMO_FEATURE_RESULT_LIST";

    private static final String VAR_POST_SETTINGS_STATUS_RESULT = "VAR_POST_SETTINGS_STATUS_RESULT";

    private static final String B2D_DESCMO_RESULT_UI = "B2D_DESCMO_RESULT_UI";

    @Override
    protected void setActiveView(boolean isActive, Event evt) {
        // Any other event leaves the view untouched.
        if (!evt.getName().equals(B2D_DESCMO_RESULT_UI)) {
            return;
        }
        // The layout must be set before the findViewById calls, or they would find no views.
        setContentView(R.layout.descmo_result);
        // A missing result list shows as empty text.
        byte[] resultList = evt.getVarStrValue(VAR_DESCMO_FEATURE_RESULT);
        String resultListText = "";
        if (resultList != null) {
            resultListText = new String(resultList);
        }
        final TextView textView = findViewById(R.id.descmoResultText);
        textView.setText(resultListText);

        setPssTextView(evt);    //set post settings status result

    }

    private void setPssTextView(Event evt) {    //set post settings status result
        final TextView descmoPssResultText = findViewById(R.id.descmoPssResultText);
        // The status arrives as an int code, which getPostSettingsStatusDescription maps to text.
        int postSettingsStatusCode = evt.getVarValue(VAR_POST_SETTINGS_STATUS_RESULT);
        descmoPssResultText.setText(getPostSettingsStatusDescription(postSettingsStatusCode));
    }

    public void onButtonClicked(View view) {
        if(view.getId() ==  R.id.DescmoConfirmButton) {// return to ex-active activity
            finish();
        }
    }

    /**
     * Only codes 0, 2 and 3 have a description; any other code, such as 1, leaves the status view
     * blank.
     */
    public String getPostSettingsStatusDescription(int postSettingsStatusCode){    //get post settings status result's description
        String result = "";
        switch (postSettingsStatusCode) {
            case 0:
                result = "Post Settings Status - success";
                break;
            case 2:
                result = "Post Settings Status - failed";
                break;
            case 3:
                result = "Post Settings Status - timeout";
                break;
        }
        return result;
    }
}
