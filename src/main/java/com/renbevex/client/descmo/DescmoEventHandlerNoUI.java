/*
 * Serves feature requests that arrive as events, with no screen involved. genericHandler picks out
 * password and ring requests and passes them to SetPasswordPolicyHandler or RingOperationHandler.
 * Each request is answered with a D2B_DESCMO_RESULT event sent to ClientService through SmmClient.
 * Get requests call the handler's get, and sendGetOperationAnswer turns its reply into either
 * inline text or a file path. Set and action requests both call set, and their result goes
 * straight to sendResultEvent. Requests with other event names are answered INVALID, and unknown
 * features are answered FAILED.
 */
package com.renbevex.client.descmo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmClient;
import com.renbevex.client.ClientService;
import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;
import com.renbevex.swm_common.descmo.handlers.SetPasswordPolicyHandler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DescmoEventHandlerNoUI extends EventHandler {

    private static final String LOG_TAG = "DescmoEventHandlerNoUI";

    public DescmoEventHandlerNoUI(Context ctx) {
        super(ctx);
    }

    /**
     * A null result is reported as FAILED, so the event always carries a result code.
     * returnedProperties and settingsUri may be null, and sendGetOperationAnswer fills at most one
     * of them.
     */
    private void sendResultEvent(DescmoHandler.DescmoResult result, final String returnedProperties, final String settingsUri) {
        DescmoHandler.DescmoResult descmoResult = result;
        if (descmoResult == null) {
            descmoResult = DescmoHandler.DescmoResult.FAILED;
        }
        Log.d(LOG_TAG, "DESCMO result " + descmoResult.resultCode() +
            ", resultSettings " + returnedProperties + ", resultSettingsUri " + settingsUri);

        Event event = new Event("D2B_DESCMO_RESULT");
        event.addVar(new EventVar("VAR_DESCMO_RESULT", descmoResult.resultCode()));
        event.addVar(new EventVar("VAR_DESCMO_RETURNED_PROPS", returnedProperties));
        event.addVar(new EventVar("VAR_DESCMO_RETURNED_SETTINGS_URI", settingsUri));
        SmmClient.sendEventToSmmService(ctx, ClientService.class, event);
    }

    /**
     * Decodes an event variable with the platform default charset. A missing variable becomes an
     * empty string, so the equals checks and logging in genericHandler never see null.
     */
    private static String sanitizeVarValue(byte[] value){
        String val;
        if (null != value) {
            val = new String(value);
        }
        else {
            val = "";
        }
        return val;
    }

    /**
     * Writes the text to a new file with a random UUID name, in the app's files folder, and
     * returns its full path; returns null and deletes the file if the write fails.
     */
    private String writeToFile(String toWrite) {
        RandomAccessFile raf = null;
        // when big, write to a file and return its path
        String fileName = UUID.randomUUID().toString();
        File f = new File(ctx.getFilesDir(), fileName);
        // fileName now holds the full path given back to the caller. It is set to null on failure
        // so that the finally block deletes the file.
        fileName = f.getPath();
        try {
            raf = new RandomAccessFile(f, "rw");
            // The random UUID name makes this a fresh file, so writing from offset 0 leaves no
            // older bytes after the new text.
            raf.seek(0);
            raf.write(toWrite.getBytes());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Write to file failed", e);
            fileName = null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Closing file failed", e);
                }
            }
            // This also removes a partly written file when the write threw after the file was
            // created.
            if (fileName == null) {
                f.delete(); // write failed
            }
        }
        return fileName;
    }

    private void sendGetOperationAnswer(ResultProperties resultProperties) {
        // A null reply counts as FAILED. A non-SUCCESS reply is passed on with no properties, and
        // a SUCCESS reply with empty text is turned into FAILED below.
        DescmoHandler.DescmoResult result = (null != resultProperties)?resultProperties.getDescmoResult():DescmoHandler.DescmoResult.FAILED;
        String resultSettings = null;
        String resultSettingsUri = null;
        if (result == DescmoHandler.DescmoResult.SUCCESS) {  // return properties only if op succeeded
            String resStr = (null != resultProperties)?resultProperties.toString():"";
            if (!TextUtils.isEmpty(resStr)) {
                // Above 200 * 1024 = 204800 characters the properties go through a file; if
                // writeToFile returns null, nothing is delivered and the result is FAILED.
                if (resStr.length() > DescmoEventHandler.MAX_SIZE_FOR_RAM) { // when big, write to a file and return its path
                    resultSettingsUri = writeToFile(resStr);
                    if (resultSettingsUri == null) {
                        result = DescmoHandler.DescmoResult.FAILED;
                    }
                } else {
                    resultSettings = resStr;
                }
            } else {    // not valid results
                result = DescmoHandler.DescmoResult.FAILED;
            }
        }
        // Example: a SUCCESS reply of 300000 characters is sent as a file path, while one of 1000
        // characters is sent inline in VAR_DESCMO_RETURNED_PROPS.
        sendResultEvent(result, resultSettings, resultSettingsUri);
    }

    @Override
    protected void genericHandler(Event gEvt) {

        String gEvtName = gEvt.getName();

        // Only these three event names are served; any other name gets INVALID in the final else.
        if (("B2D_DESCMO_SET_FEATURE".equals(gEvtName) ||
                "B2D_DESCMO_ACTION_FEATURE".equals(gEvtName) ||
                "B2D_DESCMO_GET_FEATURE".equals(gEvtName))) {

            String featureName = sanitizeVarValue(gEvt.getVarStrValue("VAR_DESCMO_FEATURE_NAME"));
            String methodName = sanitizeVarValue(gEvt.getVarStrValue("VAR_DESCMO_FEATURE_METHOD"));
            String featureProps = sanitizeVarValue(gEvt.getVarStrValue("VAR_DESCMO_FEATURE_PROPS"));

            Log.d(LOG_TAG, "DESCMO name=" + featureName + ", method=" + methodName + ", profile=" + featureProps);

            // The feature name is passed as both the name and the URI argument. A new handler is
            // made for each request, and set and action events both reach set.
            if("Password".equals(featureName)) {
                Properties properties = Properties.buildProperty(featureProps);
                if ("B2D_DESCMO_GET_FEATURE".equals(gEvtName)) {
                    sendGetOperationAnswer(new SetPasswordPolicyHandler(ctx).get(featureName, featureName, properties));
                } else {
                    sendResultEvent(new SetPasswordPolicyHandler(ctx).set(featureName, featureName, properties), null, null);
                }
            } else if (RingOperationHandler.FEATURE_NAME.equals(featureName)) {
                Properties properties = Properties.buildProperty(featureProps);
                if ("B2D_DESCMO_GET_FEATURE".equals(gEvtName)) {
                    sendGetOperationAnswer(new RingOperationHandler(ctx).get(featureName, featureName, properties));
                } else {
                    sendResultEvent(new RingOperationHandler(ctx).set(featureName, featureName, properties), null, null);
                }

            } else {
                // A served request for any other feature fails, including one whose name variable
                // was missing and so became empty.
                sendResultEvent(DescmoHandler.DescmoResult.FAILED, null, null);
            }
        } else {    // not relevant operation
            sendResultEvent(DescmoHandler.DescmoResult.INVALID, null, null);
        }

    }

}
