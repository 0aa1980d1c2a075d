/*
 * Events the engine emits are re-posted to the main thread and dispatched there by name through
 * mRoutes. Each list in mRoutes mixes EventHandler instances and screen classes, kept in
 * registration order. Start intents feed the engine the other way: each boolean extra except the
 * wakeful marker becomes a flag, and "serviceStartMsg" becomes a D2B event. The DESCMO routes can
 * be swapped at run time between a screen and a no-UI handler through the public register and
 * unregister methods.
 */
package com.renbevex.client;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.admin.DevicePolicyManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;
import com.renbevex.app.NotificationBuilder;
import com.renbevex.client.descmo.DescmoEventHandler;
import com.renbevex.client.descmo.DescmoEventHandlerNoUI;
import com.renbevex.client.descmo.DescmoResultHandler;
import com.renbevex.client.descmo.DescmoTerminationEventHandler;
import com.renbevex.client.dualpart.DualPartitionEventsHandler;
import com.renbevex.client.ecu.DilEcuScoutRequestHandler;
import com.renbevex.client.ecu.EcuGetAttrRequestHandler;
import com.renbevex.client.ecu.EcuGetNextCompRequestHandler;
import com.renbevex.client.ecu.EcuInstallCompRequestHandler;
import com.renbevex.client.ecu.EcuReadyToSyncHandler;
import com.renbevex.client.ecu.SyncEcuHwRequestHandler;
import com.renbevex.client.self_repair.SelfRepairCampaignInitiatorHandler;
import com.renbevex.client.ui.Html5ContainerDualPartScomoInstallProgress;
import com.renbevex.client.ui.PostSettingsStatusConfirm;
import com.renbevex.client.ui.RequestRebootConfirm;
import com.renbevex.client.ui.ScomoDownloadPaused;
import com.renbevex.client.ui.ScomoInstallInterrupted;
import com.renbevex.client.ui.ScomoInstallProgress;
import com.renbevex.client.uialerts.DevIdPermissionNotificationHandler;
import com.renbevex.client.uialerts.ErrorNotifyHandler;
import com.renbevex.client.uialerts.NotPermittedNotificationHandler;
import com.renbevex.client.uialerts.ProcessingUpdateNotificationHandler;
import com.renbevex.client.uialerts.RequestAbRebootNotificationHandler;
import com.renbevex.client.uialerts.SmsPermissionNotificationHandler;
import com.renbevex.client.uialerts.conditionCheckNotificationHandler;
import com.renbevex.smm.SmmEngine;
import com.renbevex.swm_common.MultiUserUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMM service: hosts the engine, hands it the D2B events and flags that arrive as start
 * intents ("serviceStartMsg", boolean flag extras) or through sendEvent, and dispatches each B2D
 * event from the engine to what is registered for it: EventHandlers (generic and notification
 * handlers), DilActivity screens (started with "eventMsg") and, for the events the app's DIL
 * receiver handles, the "SwmcClient.SwmcDilEvent" broadcast.
 */
public class ClientService extends Service {

    private static final String LOG_TAG = "ClientService";
    /**
     * Id of the foreground notification and the base of the handlers' ids: route gives the first
     * EventHandler this value plus one.
     */
    private static final int FOREGROUND_NOTIF_ID = 0x5C00;
    /**
     * Action of the in-app broadcast that sendDilBroadcast builds.
     */
    public static final String SWMC_DIL_EVENT_ACTION = "SwmcClient.SwmcDilEvent";

    /** Events the app's SwmcDilEventReciever (and the screens fed by its data) act on. */
    private static final List<String> DIL_EVENTS = Arrays.asList("B2D_SCOMO_DL_CONFIRM_UI",
            "B2D_SCOMO_FLOW_END_UI", "B2D_SCOMO_DL_PROGRESS", "B2D_SCOMO_DL_PAUSED_UI",
            "B2D_DNLD_FAILURE", "B2D_HTTP_COMMAND_RESPONSE", "B2D_GET_DEV_ID",
            "B2D_SET_DL_COMPLETED_ICON", "B2D_SCOMO_INS_CONFIRM_UI", "B2D_SCOMO_INSTALL_DONE",
            "B2D_ECU_READY_TO_SYNC", "B2D_SYNC_ECU_HW_REQUEST", "B2D_ECU_GET_ATTR_REQUEST",
            "B2D_ECU_GET_NEXT_COMP_REQUEST", "B2D_ECU_INSTALL_COMP_REQUEST");
    /** Answered both by the Java ECU handlers and by the DIL receiver: R.bool.isJsystem picks one. */
    private static final List<String> ECU_EVENTS = DIL_EVENTS.subList(10, 15);
    /**
     * Routed either to the DescmoEventHandler screen or to the mDescmoNoUI handler; the public
     * methods below switch between them.
     */
    private static final String[] DESCMO_EVENTS = {"B2D_DESCMO_SET_FEATURE",
            "B2D_DESCMO_GET_FEATURE", "B2D_DESCMO_ACTION_FEATURE"};

    /** Event name -> EventHandler instances and DilActivity classes. */
    private final Map<String, List<Object>> mRoutes = new HashMap<>();
    /**
     * One notification id per handler, fixed when it is first routed. A handler routed under
     * several names, like ScoutHandler, therefore posts, replaces and cancels a single
     * notification for all of them.
     */
    private final Map<EventHandler, Integer> mNotifIds = new HashMap<>();
    /**
     * Engine callbacks are posted here, so dispatch, the reads of mRoutes and the activity starts
     * happen on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every receiver that register adds, so that onDestroy can unregister them all.
     */
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    private DescmoEventHandlerNoUI mDescmoNoUI;
    /**
     * Set through setPrimaryUserInBackgroud; while it is true, dispatch skips screen targets but
     * still runs the handlers and the broadcast.
     */
    private boolean mPrimaryUserInBackground;
    /**
     * Read once in onCreate; it decides whether the ECU events go to the Java handlers or to the
     * DIL broadcast.
     */
    private boolean mJsystem;
    private SmmEngine mEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists keeps the user's importance choice, so
        // running this on each onCreate does not reset it.
        nm.createNotificationChannel(new NotificationChannel(getString(R.string.notif_channel_id),
                getString(R.string.notif_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        startForeground(FOREGROUND_NOTIF_ID, NotificationBuilder.getInstance(this)
                .setContentTitleId(R.string.app_name).setSmallIcon(R.drawable.ic_notify_rb).build());
        // Read before registerHandlers, which chooses the ECU routes from it.
        mJsystem = getResources().getBoolean(R.bool.isJsystem);
        registerHandlers();
        registerReceivers();
        // onStartCommand and onDestroy use mEngine; Android runs onCreate before either of them.
        mEngine = new SmmEngine(this, new SmmEngine.Listener() {
            @Override
            public void onEvent(final Event ev) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(ev);
                    }
                });
            }
        });
        mEngine.setClientAuthKeyManagersFactory(new KeyManagerFactoryImpl(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service with no pending start.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Each boolean extra's key is passed on as a flag, except the marker of a
                    // wakeful start: an extra "x" set to true gives setFlag("x").
                    if (extras.get(key) instanceof Boolean && !"startServiceFromSmmReceive".equals(key)) {
                        mEngine.setFlag(key);
                    }
                }
            }
            // An Event serialized by Event.toByteArray; a malformed one is logged and dropped.
            byte[] msg = intent.getByteArrayExtra("serviceStartMsg");
            if (msg != null) {
                try {
                    sendEvent(new Event(msg));
                } catch (IOException e) {
                    Log.e(LOG_TAG, "bad serviceStartMsg", e);
                }
            }
            // Releases the wake lock that the starting WakefulBroadcastReceiver took, after the
            // flags and the event have been handed to the engine.
            if (intent.getBooleanExtra("startServiceFromSmmReceive", false)) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
        // Asks the system to recreate the service after it is killed, which is why a null intent
        // is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (BroadcastReceiver r : mReceivers) {
            try {
                unregisterReceiver(r);
            } catch (IllegalArgumentException ignored) {
                // UpdatePolicyChangedReceiver unregisters itself after its first broadcast
            }
        }
        mEngine.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service: other code reaches it through start intents or, once
        // given a handle by setCSHandle, through its public methods.
        return null;
    }

    /** Hands a D2B event to the engine; callable from any thread. */
    public void sendEvent(Event ev) {
        mEngine.sendEvent(ev);
    }

    /** While the primary user is in the background, no screen is started. */
    public void setPrimaryUserInBackgroud(int userId, boolean inBackground) {
        mPrimaryUserInBackground = inBackground;
    }

    /**
     * Removes both DESCMO targets under each DESCMO name; route adds a target at most once per
     * name, so one removal of each is enough.
     */
    public void unregisterDescmoHanlders() {
        for (String name : DESCMO_EVENTS) {
            List<Object> routes = mRoutes.get(name);
            if (routes != null) {
                // The screen is stored as its class object, so it is removed by that same object.
                routes.remove(DescmoEventHandler.class);
                routes.remove(mDescmoNoUI);
            }
        }
    }

    /**
     * Adds to whatever is already routed: unless unregisterDescmoHanlders runs first, the screen
     * and the handler both run. mDescmoNoUI gets its notification id on its first call here.
     */
    public void registerDescmoHanldersNoUI() {
        route(mDescmoNoUI, DESCMO_EVENTS);
    }

    public void registerDescmoHanldersWithUI() {
        route(DescmoEventHandler.class, DESCMO_EVENTS);
    }

    /** Takes the primary user's screen to Home, as a press of the Home key does. */
    public void simulateHomeKeyEvent() {
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The event-to-handler table; names a handler does not check come from its replies and log. */
    private void registerHandlers() {
        // Each new handler instance is a distinct map key, so each route call below takes the next
        // id: ScoutHandler gets FOREGROUND_NOTIF_ID + 1 and DescmoHandler + 2.
        route(new ScoutHandler(this), "B2D_SCOMO_ANDROID_SCOUT_REQUEST", "B2D_SCOMO_GENERIC_SCOUT_REQUEST");
        route(new DescmoHandler(this), "B2D_DESCMO_CONFIRM_UI");
        route(new DetailedSessTrackingHandler(this), "B2D_MSG_STSTRK_RESULT");
        route(new UsbSecurityHandler(this), "B2D_USB_SECURITY_SECURE", "B2D_USB_SECURITY_UNSECURE");
        route(new GetSystemUpdatePolicyStatusHandler(this), "B2D_GET_SYSTEM_UPDATE_POLICY_STATUS");
        route(new DspValidationEventHandler(this), "B2D_DEVICE_SPECIFIC_DATA_VALIDATE");
        route(new FwInstallRequestHandler(this), "B2D_SCOMO_INSTALL_COMP_REQUEST");
        route(new GetLocationHandler(this), "B2D_LOCATE_REQUEST");
        route(new TokenHandler(this), TokenHandler.B2D_ETP_TOKEN_REQUEST, TokenHandler.B2D_ETP_TOKEN_NOTIFICATION);
        route(new RuleEngineHandler(this), "B2D_GET_CONDITIONS_VALUES");
        route(new PostUpdateStatusHandler(this), "B2D_POST_UPDATE_STATUS_REQ");
        route(new RBFcmHandler(this), "B2D_FCM_REGISTRATION_DATA", "B2D_FCM_UN_REGISTRATION_DATA");
        route(new BaiduPushHandler(this), "B2D_BAIDU_REGISTRATION_DATA");
        route(new DualPartitionEventsHandler(this), DualPartitionEventsHandler.B2D_DUAL_PART_CURRENT_PARTITION_REQ,
                DualPartitionEventsHandler.B2D_DUAL_PART_VALIDATE_PARTITION,
                DualPartitionEventsHandler.B2D_DUAL_PART_ABORT_INSTALLATION);
        route(new SelfRepairCampaignInitiatorHandler(this), "B2D_SELF_REPAIR_HEALTH_CHECK_START");
        route(new DescmoTerminationEventHandler(this), "B2D_DESCMO_USER_INTERACTION_TIMEOUT", "B2D_SCOMO_FLOW_END_UI");
        route(new DilEcuScoutRequestHandler(this), "B2D_ECU_SCOUT_REQUEST");
        // Without Jsystem these five events have no handler and reach the app only as the DIL
        // broadcast.
        if (mJsystem) {
            route(new EcuReadyToSyncHandler(this), "B2D_ECU_READY_TO_SYNC");
            route(new SyncEcuHwRequestHandler(this), "B2D_SYNC_ECU_HW_REQUEST");
            route(new EcuGetAttrRequestHandler(this), "B2D_ECU_GET_ATTR_REQUEST");
            route(new EcuGetNextCompRequestHandler(this), "B2D_ECU_GET_NEXT_COMP_REQUEST");
            route(new EcuInstallCompRequestHandler(this), "B2D_ECU_INSTALL_COMP_REQUEST");
        }
        // Created here but routed only later, by registerDescmoHanldersNoUI; until then it has no
        // notification id.
        mDescmoNoUI = new DescmoEventHandlerNoUI(this);
        registerDescmoHanldersWithUI();

        // Several of these names are routed again below to a screen class. For example,
        // B2D_ASK_DEV_ID_PERMISSIONS first posts DevIdPermissionNotificationHandler's notification
        // and then starts DevIdPermissionHandler.
        route(new DevIdPermissionNotificationHandler(this), "B2D_ASK_DEV_ID_PERMISSIONS");
        route(new SmsPermissionNotificationHandler(this), "B2D_ASK_SMS_PERMISSIONS");
        route(new NotPermittedNotificationHandler(this), "B2D_SYSTEM_UPDATE_POLICY_STATUS_NOT_PERMITTED_UI");
        route(new ProcessingUpdateNotificationHandler(this), "B2D_DP_PROCESSING_UPDATE_UI");
        route(new RequestAbRebootNotificationHandler(this), "B2D_SCOMO_REBOOT_REQUEST", "B2D_SCOMO_REBOOT_CONFIRM_REQUEST");
        route(new conditionCheckNotificationHandler(this), "B2D_SCOMO_INS_CHARGE_BATTERY_UI");
        route(new ErrorNotifyHandler(this), "B2D_DL_INST_ERROR_UI", "B2D_DM_ERROR_UI");

        route(DevIdPermissionHandler.class, "B2D_ASK_DEV_ID_PERMISSIONS", "B2D_CHECK_DEV_ID_PERMISSION_STATUS");
        route(SmsPermissionHandler.class, "B2D_ASK_SMS_PERMISSIONS", "B2D_GET_SMS_PERMISSION");
        route(DescmoResultHandler.class, "B2D_DESCMO_RESULT_UI");
        route(PostSettingsStatusConfirm.class, PostSettingsStatusConfirm.B2D_POST_SETTINGS_STATUS_REQ);
        route(RequestRebootConfirm.class, "B2D_SCOMO_REBOOT_CONFIRM_REQUEST");
        route(ScomoDownloadPaused.class, "B2D_SCOMO_DL_SUSPEND_UI", "B2D_SCOMO_DL_SUSPEND_UI_FROM_ICON");
        route(ScomoInstallInterrupted.class, "B2D_SCOMO_INS_CANCELED_UI");
        // The progress screen is chosen once, from the isHtmlUi resource.
        route(getResources().getBoolean(R.bool.isHtmlUi) ? Html5ContainerDualPartScomoInstallProgress.class
                : ScomoInstallProgress.class, "B2D_SCOMO_INSTALL_PROGRESS_UI");
    }

    /**
     * Class targets take no id. A handler takes one only on its first route, numbered from the
     * map's size, so the ids are consecutive in registration order. A target already listed under
     * a name is not added again.
     */
    private void route(Object target, String... names) {
        if (target instanceof EventHandler && !mNotifIds.containsKey(target)) {
            mNotifIds.put((EventHandler) target, FOREGROUND_NOTIF_ID + 1 + mNotifIds.size());
        }
        for (String name : names) {
            List<Object> routes = mRoutes.get(name);
            if (routes == null) {
                routes = new ArrayList<>();
                mRoutes.put(name, routes);
            }
            if (!routes.contains(target)) routes.add(target);
        }
    }

    /** Runs on the main thread for every B2D event the engine sends. */
    private void dispatch(Event ev) {
        Log.d(LOG_TAG, "B2D " + ev);
        // A name with no routes can still go out as the DIL broadcast below.
        List<Object> routes = mRoutes.get(ev.getName());
        if (routes != null) {
            // Iterates over a copy, so a change to the routes during the loop, as the DESCMO
            // methods make, does not break the iteration.
            for (Object target : new ArrayList<>(routes)) {
                if (target instanceof EventHandler) {
                    try {
                        ((EventHandler) target).handleEvent(ev, mNotifIds.get(target));
                    } catch (RuntimeException e) {
                        // one handler's fault must not take the service (and the other handlers) down
                        Log.e(LOG_TAG, target.getClass().getSimpleName() + " failed on " + ev.getName(), e);
                    }
                } else if (!mPrimaryUserInBackground) {
                    // Any target that is not an EventHandler was routed as a screen class.
                    startScreen((Class<?>) target, ev);
                }
            }
        }
        // ECU events are broadcast only without Jsystem; with it, B2D_ECU_READY_TO_SYNC is left to
        // EcuReadyToSyncHandler. B2D_SCOMO_FLOW_END_UI goes to DescmoTerminationEventHandler and
        // is broadcast as well.
        if (DIL_EVENTS.contains(ev.getName()) && !(mJsystem && ECU_EVENTS.contains(ev.getName()))) {
            sendDilBroadcast(ev);
        }
    }

    private void startScreen(Class<?> screen, Event ev) {
        try {
            // NEW_TASK is needed to start an activity from a service. With SINGLE_TOP, a screen
            // already on top gets the event through onNewIntent instead of a new instance.
            startActivity(new Intent(this, screen).putExtra("eventMsg", ev.toByteArray())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot start " + screen.getSimpleName(), e);
        }
    }

    /** The DIL broadcast: the event name and each variable as an extra, for this app only. */
    private void sendDilBroadcast(Event ev) {
        // setPackage keeps the broadcast inside this app, and a receiver's filter must also list
        // the package name as a category to match.
        Intent intent = new Intent(SWMC_DIL_EVENT_ACTION).addCategory(getPackageName())
                .setPackage(getPackageName()).putExtra("event_name", ev.getName());
        for (EventVar v : ev.getVars()) {
            Object value = v.get();
            // EventVar.get gives an Integer, a Long, a String or null, so the last branch also
            // carries a null String as a null String extra.
            if (value instanceof Integer) intent.putExtra(v.getName(), (int) (Integer) value);
            else if (value instanceof Long) intent.putExtra(v.getName(), (long) (Long) value);
            else intent.putExtra(v.getName(), (String) value);
        }
        sendBroadcast(intent);
    }

    /**
     * The receivers that only get broadcasts registered at run time. MultiUserBroadcastReceiver's
     * actions come from other apps and users: the user-switch ones, which UserSwitchReceiver sends
     * under the multi-user permission, only from holders of that permission.
     */
    private void registerReceivers() {
        // Copies every action of the general filter into others, except the two user-switch
        // actions. For example, a filter holding an action A and
        // MULTI_USER_CURRENT_USER_IS_PRIMARY leaves only A in others.
        IntentFilter all = MultiUserBroadcastReceiver.getMultiUserBroadcastFilter();
        IntentFilter userSwitch = new IntentFilter(MultiUserUtils.MULTI_USER_CURRENT_USER_IS_PRIMARY);
        userSwitch.addAction(MultiUserUtils.MULTI_USER_CURRENT_USER_IS_NO_PRIMARY);
        IntentFilter others = new IntentFilter();
        for (int i = 0; i < all.countActions(); i++) {
            if (!userSwitch.hasAction(all.getAction(i))) others.addAction(all.getAction(i));
        }
        MultiUserBroadcastReceiver multiUser = new MultiUserBroadcastReceiver();
        multiUser.setCSHandle(this);
        // Exported with no permission, so any app can send these actions.
        register(multiUser, others, null, ContextCompat.RECEIVER_EXPORTED);
        MultiUserBroadcastReceiver userSwitchReceiver = new MultiUserBroadcastReceiver();
        userSwitchReceiver.setCSHandle(this);
        register(userSwitchReceiver, userSwitch, MultiUserUtils.MULTI_USER_PERMISSION, ContextCompat.RECEIVER_EXPORTED);
        // Not exported: these system actions still arrive, because protected system broadcasts are
        // delivered to non-exported receivers.
        register(new DataSaverBroadcastReceiver(), new IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        register(new UpdatePolicyChangedReceiver(), new IntentFilter(DevicePolicyManager.ACTION_SYSTEM_UPDATE_POLICY_CHANGED));
        register(new UserSwitchReceiver(), new IntentFilter(Intent.ACTION_USER_FOREGROUND));
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        register(receiver, filter, null, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter, String permission, int flags) {
        // A null scheduler runs onReceive on the main thread, the same thread dispatch uses.
        ContextCompat.registerReceiver(this, receiver, filter, permission, null, flags);
        mReceivers.add(receiver);
    }
}
