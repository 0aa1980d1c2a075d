/*
 * Runs feature set, get and action requests that arrive as events, and answers them with result
 * events that carry a status code, optional returned properties or a file path, and the request's
 * correlator id. performOperation checks the event and reads its variables. It then picks a
 * handler from the composed factory and makes sure the handler's runtime permissions are held.
 * Synchronous handlers run at once; async handlers run by starting the activity they return and
 * forwarding its result. A request paused for permissions is kept in the mLast fields until
 * onRequestPermissionsResult resumes or cancels it. A local termination broadcast or destruction
 * stops the running handler and reports FAILED.
 */
package com.renbevex.client.descmo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmReceive;
import com.renbevex.client.R;
import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult;
import com.renbevex.swm_common.descmo.DescmoHandlerFactory;
import com.renbevex.swm_common.descmo.DescmoHandlerFactoryComposer;
import com.renbevex.swm_common.descmo.DescmoProfileHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandlerAsync;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;
import com.renbevex.swm_common.permissions.PermissionHandler;
import com.renbevex.swm_common.ui.AdminUiBase;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import static com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult.CANCELED;
import static com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult.FAILED;
import static com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult.IGNORE_RESULT;
import static com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult.INVALID;
import static com.renbevex.swm_common.descmo.DescmoHandler.DescmoResult.SUCCESS;

public class DescmoEventHandler extends AdminUiBase implements ActivityCompat.OnRequestPermissionsResultCallback {

    // OPERATIONS
    static final String SET_OPERATION_NAME = "B2D_DESCMO_SET_FEATURE";
    /**
     * Together with SET above, these are the only event names performOperation accepts; any other
     * name is answered with INVALID.
     */
    static final String GET_OPERATION_NAME = "B2D_DESCMO_GET_FEATURE";
    static final String ACTION_OPERATION_NAME = "B2D_DESCMO_ACTION_FEATURE";

    // RESULT
    static final String RESULT_EVENT_NAME = "D2B_DESCMO_RESULT";
    /**
     * Variables of the result event: the status code, inline properties, and the file path used
     * when GET properties are too large to send inline.
     */
    static final String RESULT_VAR_NAME = "VAR_DESCMO_RESULT";
    static final String RETURN_SETTINGS_VAR_NAME = "VAR_DESCMO_RETURNED_PROPS";
    static final String RETURN_SETTINGS_URI_VAR_NAME = "VAR_DESCMO_RETURNED_SETTINGS_URI";

    // INVOCATION VARIABLES
    static final String FEATURE_NAME_VAR_NAME = "VAR_DESCMO_FEATURE_NAME";
    /**
     * Request variables; the text ones are read as bytes and decoded, with missing ones becoming
     * empty strings, while the management unit flag and correlator id are read as ints.
     */
    static final String FEATURE_METHOD_VAR_NAME = "VAR_DESCMO_FEATURE_METHOD";
    static final String FEATURE_PROPS_VAR_NAME = "VAR_DESCMO_FEATURE_PROPS";
    static final String FEATURE_DEST_VAR_NAME = "VAR_DESCMO_FEATURE_DEST";
    static final String FEATURE_IS_MANAGEMENT_UNIT_VAR_NAME = "VAR_DESCMO_FEATURE_IS_MANAGEMENT_UNIT";
    static final String FEATURE_CORRELATOR_ID_VAR_NAME = "VAR_DESCMO_FEATURE_CORRELATOR_ID";

    /**
     * Static, so the id outlives this activity: the id of the request stored last, by any instance.
     */
    private static int mLastFeatureCorrelatorId = 0;
    /** This activity's own request id, which its result events carry. */
    private int mFeatureCorrelatorId = 0;

    /**
     * Request code that marks this activity's permission requests in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
    /**
     * Request saved while permissions are pending, replayed once all are granted, and cleared
     * after the permission result is handled.
     */
    private String mLastEventName = null;
    private String mLastFeatureName = null;
    private String mLastFeatureMethod = null;
    private String mLastFeatureProps = null;

    /**
     * Threshold in characters, 204,800, above which a GET result is written to a file.
     */
    static final int MAX_SIZE_FOR_RAM = 200 * 1024;

    /**
     * Composes the handler factories, adding only the client factory here; onCreate stores the
     * result in mFactory.
     */
    protected DescmoHandlerFactory prepareHandlerFactory() {
        DescmoHandlerFactoryComposer composer = new DescmoHandlerFactoryComposer();
        composer.addFactory(new DescmoHandlerFactoryClient());
        return composer;
    }

    /**
     * Null here makes performOperation answer FAILED.
     */
    private DescmoHandlerFactory mFactory;
    /**
     * Handler of the current request; sendResultEvent and cleanHandler reset it to null, after
     * which a late async result is not forwarded and a permission result gives INVALID.
     */
    private DescmoHandler mHandler;
    /**
     * -1 means no async activity is running; otherwise it is the request code given to
     * startActivityForResult and matched in onActivityResult.
     */
    private int mDescmoAsyncOperationCode = -1;

    /**
     * Receives async handler completions; each method returns early once the activity is finishing
     * or destroyed, since onDestroy has already sent a FAILED result.
     */
    private DescmoProfileHandlerAsync.Callback mCallback = new DescmoProfileHandlerAsync.Callback() {

        @Override
        public void onSetOperationDone(DescmoResult descmoResult) {
            Log.d(LOG_TAG, "+onSetOperationDone");
            if (isFinishing() || isDestroyed()) {
                return;
            }

            sendResultEvent(descmoResult, null, null);
        }

        @Override
        public void onGetOperationDone(ResultProperties resultProperties) {
            Log.d(LOG_TAG, "+onGetOperationDone");
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Async GET results go through the same size check and file handoff as synchronous
            // ones.
            sendGetOperationAnswer(resultProperties);
        }

        @Override
        public void onActionOperationDone(DescmoResult descmoResult) {
            Log.d(LOG_TAG, "+onActionOperationDone");
            if (isFinishing() || isDestroyed()) {
                return;
            }

            sendResultEvent(descmoResult, null, null);
        }
    };

    /**
     * A null status becomes FAILED and null property strings are added as they are. Clearing
     * mHandler afterwards stops later activity or permission results for this request from
     * reaching the handler.
     */
    private void sendResultEvent(DescmoResult res, String resultProperties, String resultSettingsUri)
    {
        if (res == null) {
            res = DescmoResult.FAILED;
        }

        Log.d(LOG_TAG, "DESCMO result " + res.resultCode() + ", resultSettings " + resultProperties +
                ", resultSettingsUri " + resultSettingsUri);

        Event resultEvent = new Event(RESULT_EVENT_NAME);
        resultEvent.addVar(new EventVar(RESULT_VAR_NAME, res.resultCode()));
        resultEvent.addVar(new EventVar(RETURN_SETTINGS_VAR_NAME, resultProperties));
        resultEvent.addVar(new EventVar(RETURN_SETTINGS_URI_VAR_NAME, resultSettingsUri));
        resultEvent.addVar(new EventVar(FEATURE_CORRELATOR_ID_VAR_NAME, mFeatureCorrelatorId));
        sendEvent(resultEvent);

        mHandler = null;
    }

    /**
     * A null answer or one whose status is not SUCCESS is sent with that status and no properties;
     * a SUCCESS whose text is empty is turned into FAILED.
     */
    private void sendGetOperationAnswer(ResultProperties retProps) {
        String resultSettings = null, resultSettingsUri = null;

        DescmoResult res = FAILED;
        if (retProps != null) {
            res = retProps.getDescmoResult();
        }

        if (res == SUCCESS) {
            String strProps = "";
            if (retProps != null) {
                strProps = retProps.toString();
            }

            if (!TextUtils.isEmpty(strProps)) {
                // Payloads longer than 200 KiB characters go to a file and only its path is sent;
                // shorter ones travel inline. For example, a 300,000-character result is written
                // to a file, while 100,000 characters stay in the event.
                if (strProps.length() > MAX_SIZE_FOR_RAM) {
                    resultSettingsUri = writeToFile(strProps);
                    // A file that could not be written delivers nothing.
                    if (resultSettingsUri == null) {
                        res = FAILED;
                    }
                } else {
                    resultSettings = strProps;
                }
            } else {
                res = FAILED;
            }
        }

        sendResultEvent(res, resultSettings, resultSettingsUri);
    }

    private String writeToFile(String fullSettings) {
        // The random UUID gives a new file name on each call, in the app's files folder; its full
        // path is what is returned. On a write error null is returned and the partial file is
        // deleted.
        String endResult = UUID.randomUUID().toString();

        File f = new File (getFilesDir(), endResult);
        endResult = f.getPath();
        RandomAccessFile random_access_file = null;

        try {
            random_access_file = new RandomAccessFile(f, "rw");
            random_access_file.seek(0);
            // The text is encoded with the platform default charset and written from the start of
            // the new file.
            random_access_file.write(fullSettings.getBytes());
        } catch (IOException ioEx) {
            Log.e(LOG_TAG, "Write to file failed", ioEx);
            endResult = null;
        } finally {
            if (null != random_access_file) {
                try {
                    random_access_file.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Closing file failed", e);
                }
            }

            if (null == endResult) {
                f.delete();
            }
        }
        return endResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory is built here so performOperation can use it; the termination broadcast lets
        // another component stop this request.
        mFactory = prepareHandlerFactory();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, new IntentFilter(DescmoTerminationEventHandler.DESCMO_TERMINATION_ACTION));
    }

    @Override
    protected void onDestroy() {
        // Stopping the handler also closes any async activity it started. A FAILED result is then
        // sent on every destroy, after any earlier result, with this activity's correlator id.
        cleanHandler();
        sendResultEvent(FAILED, null, null);

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void setActiveView(boolean isActive, Event ev) {
        // The progress layout is shown whatever isActive and the event are.
        setContentView(R.layout.descmo_progress);
    }

    private static String sanitizeVarValue(byte[] val) {
        // Missing variables become empty strings, so the request fields are never null; bytes are
        // decoded with the platform default charset.
        return val == null ? "" : new String(val);
    }

    @Override
    protected void performOperation(Event ev, int enableAdminResult) {
        Log.d(LOG_TAG, "+performOperation, enableAdminResult= " + enableAdminResult);
        String eventName = ev.getName();
        if (!SET_OPERATION_NAME.equals(eventName) &&
                !ACTION_OPERATION_NAME.equals(eventName) &&
                !GET_OPERATION_NAME.equals(eventName) ) {
            sendResultEvent(INVALID, null, null);
            return;
        }

        String featureName = sanitizeVarValue(ev.getVarStrValue(FEATURE_NAME_VAR_NAME));
        String featureMethod = sanitizeVarValue(ev.getVarStrValue(FEATURE_METHOD_VAR_NAME));
        String featureProps = sanitizeVarValue(ev.getVarStrValue(FEATURE_PROPS_VAR_NAME));
        String featureDest = sanitizeVarValue(ev.getVarStrValue(FEATURE_DEST_VAR_NAME));
        int isMgmtUnit = ev.getVarValue(FEATURE_IS_MANAGEMENT_UNIT_VAR_NAME);
        int correlatorId = ev.getVarValue(FEATURE_CORRELATOR_ID_VAR_NAME);

        // The correlator id is stored before the management unit check, so a dropped request still
        // changes both this instance's id and the static last id.
        mFeatureCorrelatorId = correlatorId;
        setLastFeatureCorrelatorId(correlatorId);

        Log.d(LOG_TAG, String.format("DESCMO name=%s, method=%s, profile=%s, dest=%s, is_managment_unit=%d",
                featureName, featureMethod, featureProps, featureDest, isMgmtUnit));

        // A request with the flag at zero gets no result event at all.
        if (isMgmtUnit == 0) {
            Log.d(LOG_TAG, String.format("Drop descmo event %s, because it wasn't sent to management unit", featureName));
            return;
        }

        if (mFactory == null) {
            sendResultEvent(FAILED, null, null);
            return;
        }

        // -1: admin enabled, 0: admin request canceled
        if (enableAdminResult == RESULT_OK) {
            // No handler for this feature, method and event name gives INVALID.
            mHandler = mFactory.getDescmoHandler(featureName, featureMethod, eventName, this);
            if (mHandler != null) {
                try {
                    // When permissions are missing, the request is saved and the permission flow
                    // resumes it later. NameNotFoundException from looking up a permission's info
                    // gives FAILED.
                    if (handlePermissions(mHandler)) {
                        // all permissions were granted
                        handleDescmoOperation(mHandler, featureName, featureMethod, featureProps, eventName);
                    } else {
                        mLastEventName = eventName;
                        mLastFeatureMethod = featureMethod;
                        mLastFeatureName = featureName;
                        mLastFeatureProps = featureProps;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    sendResultEvent(FAILED, null, null);
                }
            } else {
                sendResultEvent(INVALID, null, null);
            }
        } else if (enableAdminResult == RESULT_CANCELED) {
            sendResultEvent(CANCELED, null, null);
        } else {
            // Any admin result other than OK or canceled is FAILED.
            sendResultEvent(FAILED, null, null);
        }
    }

    /**
     * Copies the handler's list into a LinkedList so onRequestPermissionsResult can remove granted
     * entries without touching the handler's own list; a null list becomes an empty one.
     */
    private static List<String> obtainPermissionsRequiredByHandler(final DescmoHandler handler) {
        return handler.getRequiredPermissions() == null ? Collections.emptyList() :
                new LinkedList<String>(handler.getRequiredPermissions());
    }

    /**
     * Returns true when permissions need no handling or every required one is held. Otherwise it
     * requests the full required list, possibly after a rationale dialog, and returns false. Each
     * required permission is checked both for being held and for needing a rationale.
     */
    private boolean handlePermissions(final DescmoHandler handler) throws PackageManager.NameNotFoundException {
        Log.d(LOG_TAG, "+handlePermissions");
        if (!PermissionHandler.ShouldHandlePermissions()) {
            return true;
        }

        boolean res = true;
        List<PermissionInfo> permissionNeededExplanationList = new LinkedList<>();
        final List<String> permissionsRequired = obtainPermissionsRequiredByHandler(handler);

        final PackageManager pm = getPackageManager();

        for (String permissionName : permissionsRequired) {
            Log.d(LOG_TAG, "permission name = " + permissionName);
            if (!PermissionHandler.hasPermission(permissionName, this)) {
                res = false;
            }

            if (PermissionHandler.ShouldShowRational(this, permissionName)) {
                PermissionInfo permissionInfo = pm.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
                permissionNeededExplanationList.add(permissionInfo);
            }

        }

        if (!res) {
            if (permissionNeededExplanationList.isEmpty()) {
                // With no rationale to show, the request goes out at once; the whole required list
                // is requested, permissions already held included.
                requestPermissions(permissionsRequired.toArray(new String[permissionsRequired.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                // The dialog text is the explanation string, a blank line, then one label per
                // line. For two permissions it has four lines. The permission request is made only
                // when the dialog button is clicked.
                StringBuilder strRationalBuilder = new StringBuilder(getString(R.string.swm_device_permissions_explanation));
                strRationalBuilder.append("\n");
                for (PermissionInfo permissionInfo : permissionNeededExplanationList) {
                    strRationalBuilder.append("\n");
                    String label = permissionInfo.loadLabel(pm).toString();
                    Log.d(LOG_TAG, "permission label = " + label);
                    strRationalBuilder.append(label);
                }

                PermissionHandler.displayRationalMessage(strRationalBuilder.toString(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermissions(permissionsRequired.toArray(new String[permissionsRequired.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }

                }, this);

            }
        }

        return res;
    }

    private void handleDescmoOperation(DescmoHandler handler, String featureName,
                                       String featureMethod, String featureProps, String eventName) {
        // The props text is parsed once, then isAsync picks the path; the casts rely on isAsync
        // matching the handler's class.
        Properties props = Properties.buildProperty(featureProps);
        if (handler.isAsync()) {
            executeAsyncHandler((DescmoProfileHandlerAsync) handler, eventName, featureName, featureMethod, props);
        } else {
            executeHandler((DescmoProfileHandler) handler, eventName, featureName, featureMethod, props);
        }
    }

    private void executeHandler(DescmoProfileHandler handler, String eventName, String featureName,
                                String featureMethod, Properties props) {
        Log.d(LOG_TAG, "+executeHandler");
        // Any Throwable from the handler or from parsing inside it is turned into FAILED.
        try {
            DescmoResult result = FAILED;
            if (SET_OPERATION_NAME.equals(eventName)) {
                result = handler.set(featureName, featureMethod, props);
                sendResultEvent(result, null, null);
            } else if (ACTION_OPERATION_NAME.equals(eventName)) {
                result = handler.action(featureName, featureMethod, props);
                // IGNORE_RESULT sends no event here and leaves mHandler set.
                if (result != IGNORE_RESULT) {
                    sendResultEvent(result, null, null);
                }
            } else if (GET_OPERATION_NAME.equals(eventName)) {
                ResultProperties retProps = handler.get(featureName, featureMethod, props);
                sendGetOperationAnswer(retProps);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "DESCMO handler raise an exception", th);
            sendResultEvent(FAILED, null, null);
        }

        Log.d(LOG_TAG, "-executeHandler");
    }

    private void executeAsyncHandler(DescmoProfileHandlerAsync handler, String eventName,
                                     String featureName, String featureMethod, Properties props) {
        Log.d(LOG_TAG, "+executeAsyncHandler");
        try {
            // The callback is set before the operation starts so completions reach
            // sendResultEvent. The code is read first so onActivityResult can match it.
            handler.setCallback(mCallback);
            mDescmoAsyncOperationCode = handler.getAsyncOperationCode();
            Intent intent = null;
            if (SET_OPERATION_NAME.equals(eventName)) {
                intent = handler.asyncSet(featureName, featureMethod, props);
            } else if (ACTION_OPERATION_NAME.equals(eventName)) {
                intent = handler.asyncAction(featureName, featureMethod, props);
            } else if (GET_OPERATION_NAME.equals(eventName)) {
                intent = handler.asyncGet(featureName, featureMethod, props);
            }

            // With no intent or a code of -1, nothing is started and no event is sent here.
            if (intent != null && mDescmoAsyncOperationCode != -1) {
                startActivityForResult(intent, mDescmoAsyncOperationCode);
            }
        } catch (Throwable th) {
            Log.e(LOG_TAG, "DESCMO handler raise an exception", th);
            sendResultEvent(FAILED, null, null);
        }

        Log.d(LOG_TAG, "-executeAsyncHandler");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results arriving after finish are ignored because onDestroy has already reported
            // FAILED.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Only a result with the running async handler's own request code is forwarded. An
            // exception from the handler gives FAILED.
            if (mDescmoAsyncOperationCode != -1 && mHandler != null && mHandler.isAsync() &&
                    mDescmoAsyncOperationCode == requestCode) {
                DescmoProfileHandlerAsync handler = (DescmoProfileHandlerAsync) mHandler;
                handler.handleAsyncOperationResult(resultCode, data);
            }
        }  catch (Throwable th) {
            Log.e(LOG_TAG, "DESCMO handler raise an exception", th);
            sendResultEvent(FAILED, null, null);
        }
    }

    /**
     * Stops the current handler. The finally block runs even when stopOperation throws; it closes
     * any async activity by its request code, resets the code to -1 and clears mHandler.
     */
    private void cleanHandler() {
        if (mHandler != null) {
            try {
                mHandler.stopOperation();
            } catch (Throwable th) {
                Log.e(LOG_TAG, "DESCMO handler raise an exception", th);
            } finally {
                if (mHandler.isAsync() && mDescmoAsyncOperationCode != -1) {
                    finishActivity(mDescmoAsyncOperationCode);
                    mDescmoAsyncOperationCode = -1;
                }

                mHandler = null;
            }

        }
    }

    @Override
    protected boolean performNonAdminOperation(Event event) {
        return true;
    }

    /**
     * Stops the running request when the termination action is broadcast locally; finish then
     * leads to onDestroy, which sends FAILED.
     */
    private SmmReceive mReceiver = new SmmReceive() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                Log.d(LOG_TAG, "No action found!");
                return;
            }

            Log.d(LOG_TAG, "onReceive action:" + action);

            if (!action.equals(DescmoTerminationEventHandler.DESCMO_TERMINATION_ACTION)) {
                return;
            }

            if (null != DescmoEventHandler.this &&
                    !isFinishing() && !isDestroyed()) {
                cleanHandler();
                finish();
            }
        }
    };

    /**
     * Correlator id of the most recent request, set by performOperation in any instance.
     */
    public static int getLastFeatureCorrelatorId() {
        return mLastFeatureCorrelatorId;
    }

    public static void setLastFeatureCorrelatorId(int lastFeatureCorrelatorId) {
        DescmoEventHandler.mLastFeatureCorrelatorId = lastFeatureCorrelatorId;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(LOG_TAG, "+onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results after finish are ignored.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Resumes or cancels the request saved by performOperation. Each granted permission is
        // removed from a fresh copy of the handler's list, and any entry left gives CANCELED. For
        // example, with CAMERA and RECORD_AUDIO required and only CAMERA granted, RECORD_AUDIO
        // remains and the request is canceled.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                do {
                    // If the handler or any saved field is gone, INVALID is sent and the return
                    // skips the clearing below, so the saved fields stay as they are.
                    if (mHandler == null || mLastEventName == null || mLastFeatureName == null ||
                            mLastFeatureMethod == null || mLastFeatureProps == null) {
                        sendResultEvent(INVALID, null, null);
                        return;
                    }

                    final List<String> permissionsRequired = obtainPermissionsRequiredByHandler(mHandler);
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            permissionsRequired.remove(permissions[i]);
                            Log.d(LOG_TAG, "permission granted: " + permissions[i]);
                        }
                    }

                    if (permissionsRequired.isEmpty()) {
                        // if all permissions were granted
                        Log.d(LOG_TAG, "All required permissions granted");
                        handleDescmoOperation(mHandler, mLastFeatureName, mLastFeatureMethod, mLastFeatureProps, mLastEventName);
                    } else {
                        // canceled
                        Log.d(LOG_TAG, "Permission request canceled");
                        sendResultEvent(CANCELED, null, null);
                    }

                } while(false);

                // The saved request is cleared after it ran or was canceled, so a repeated
                // permission result is answered with INVALID.
                mLastEventName = null;
                mLastFeatureMethod = null;
                mLastFeatureProps = null;
                mLastFeatureName = null;

        }
    }
}
