package com.dalrafen.infotainment.da.proxy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.dalrafen.infotainment.da.proxy.bluetooth.BluetoothClientServiceTest;
import com.dalrafen.infotainment.da.proxy.service.SWMClientService;
import com.dalrafen.infotainment.da.proxy.service.WsService;
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyService;
import com.renbevex.app.Event;
import com.renbevex.dualpart.service.DualPartService;
import com.renbevex.dualpart.service.lib.IRBDualPartService;
import com.renbevex.app.EventVar;
import com.renbevex.smm.SmmEngine;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowServiceManager;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start for a person: Robolectric only runs inside its JUnit runner, so this is a JUnit class
 * (not matched by surefire's *Test pattern) with a main() that runs it. It starts
 * SmartplayApplication and the launcher activity, then reads commands from stdin (see COMMANDS).
 * Screenshots go to target/screenshots/. While it waits for a command the app keeps running (timers,
 * database results); a dialog on screen is searched first by tap and type and drawn over the screen.
 * It plays the rest of Android's part: each service is created when the app first starts it (a bind
 * is answered by the binder of a service built but not yet created), given each start and destroyed
 * when stopped; each activity the app starts becomes the screen the commands act on until it
 * finishes; permission requests, results, notifications and broadcasts are answered on command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LaunchApp.PhoneDevicePolicyManager.class)
public class LaunchApp {
    /**
     * Printed at start and after any unknown command; keep it in step with the switch in run().
     */
    private static final String COMMANDS = "commands: shot [name] | tap <id|text> | type <id> <text> | drawer | back | tree"
            + " | menu <id> | grant | deny | result ok|cancel [file] | notifications | open <id>"
            + " | broadcast [-n <receiver class>] <action> [NAME=value ...] | datasaver on|off | wifi on|off | rfcomm [json] | quit";

    /**
     * Robolectric needs its JUnit runner, so main runs this class through JUnitCore. The exit
     * status is 0 only when the run passed, and each failure's trace goes to stderr.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private static Application app;
    /**
     * The head is the current screen and the bottom is the launcher. current() needs at least one
     * entry, which run() pushes before the first command.
     */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers unnamed screenshots across the run, e.g. launch-0-MainActivity.png then
     * launch-1-MainActivity.png, so none overwrites another.
     */
    private static int shots;

    private static Activity current() {
        return screens.peek().get();
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Class<? extends Activity> launcher;
        try {
            // Looked up by name so this class builds without it; when it is absent, the run ends
            // as passed after the application alone.
            launcher = Class.forName("com.dalrafen.infotainment.da.proxy.MainActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("MainActivity is not in the build yet: only the application started");
            return;
        }
        // the device's A/B update service (stand-in: stubs/engine), in the system's service manager as the device has it
        ShadowServiceManager.addBinderService(IRBDualPartService.class.getName(), IRBDualPartService.class, new DualPartService(app));
        // Bound before the launcher starts, so the launcher's bindService calls are answered.
        for (Class<? extends Service> service : BOUND) bind(service);
        // Bluetooth on, paired with the head unit that rfcomm plays, and its permissions granted as a person would;
        // a phone's gallery and camera for the image pickers, its secure lock screen and storage that can be encrypted
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice paired = adapter.getRemoteDevice(BluetoothClientServiceTest.HEAD_UNIT_ADDRESS);
        shadowOf(paired).setName("Head unit");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        // Granted at run time, so the app finds the Bluetooth permissions held and asks for none.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Both picker intents resolve to packages other than the app's, so their starts print as
        // outside the app and wait for result.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), otherApp("gallery"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), otherApp("camera"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SECURE_LOCK_SCREEN, true);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        // setup() takes the launcher through create, start and resume; host() then runs what it
        // started.
        screens.push(Robolectric.buildActivity(launcher).setup());
        host();
        System.out.println("app started: " + shot(null));
        if (System.getProperty("surefire.test.class.path") != null) {   // mvn test -Dtest=LaunchApp: no stdin
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println(COMMANDS);
        for (String line; (line = readLine(in)) != null; ) {
            // The limit of 2 keeps spaces inside the argument, so "type search two words" gives
            // "type" and "search two words".
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            try {
                switch (cmd[0]) {
                    // Commands that continue print their own answer and skip the host and
                    // screenshot steps below; commands that break get them.
                    case "": continue;
                    case "quit": return;
                    case "shot": System.out.println(shot(cmd.length > 1 ? arg : null)); continue;
                    case "tree": dump(current().getWindow().getDecorView(), ""); continue;
                    case "rfcomm": rfcomm(cmd.length > 1 ? arg : null); continue;
                    case "notifications": notifications(); continue;
                    case "drawer": ((DrawerLayout) current().findViewById(id("drawer_layout"))).openDrawer(GravityCompat.START); break;
                    case "back": current().onBackPressed(); break;
                    case "tap": {
                        View v = view(arg);
                        System.out.println(v == null ? "no view '" + arg + "'" : "tapped " + v + " -> " + click(v));
                        break;
                    }
                    case "type": {
                        String[] field = arg.split("\\s+", 2);
                        View v = view(field[0]);
                        if (v instanceof TextView) ((TextView) v).setText(field.length > 1 ? field[1] : "");
                        System.out.println(v instanceof TextView ? "typed into " + field[0] : "no text field '" + field[0] + "'");
                        break;
                    }
                    case "menu": shadowOf(current()).clickMenuItem(id(arg)); break;
                    case "grant": case "deny": answerPermissions(cmd[0].equals("grant")); break;
                    case "result": result(arg.split("\\s+", 2)); break;
                    case "open": open(Integer.parseInt(arg)); break;
                    case "broadcast": broadcast(arg); break;
                    case "datasaver": dataSaver(arg.equals("on")); break;
                    case "wifi": wifi(arg.equals("on")); break;
                    default: System.out.println("unknown command: " + line + "\n" + COMMANDS); continue;
                }
                // After a command that acts on the app, host() carries out what it started or
                // stopped, and the new screen is shot.
                Screens.waitUntil("idle", () -> true);
                host();
                System.out.println("screen: " + shot(null));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /**
     * getIdentifier gives 0 for a name the app does not define.
     */
    private static int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view with that id name or text, in the dialog on screen first, then in the current screen. */
    private static View view(String key) {
        // A shown dialog covers the screen, so its views win over same-named views beneath.
        Dialog dialog = shownDialog();
        View v = dialog != null ? find(dialog.getWindow().getDecorView(), key) : null;
        return v != null ? v : find(current().getWindow().getDecorView(), key);
    }

    /** grant | deny: the system's answer to the current screen's last runtime-permission request. */
    private static void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning a request after it is answered. Comparing
        // with the one last answered stops a second answer to it.
        if (request == null || request == answered) {
            System.out.println("no permission request waits");
            return;
        }
        answered = request;
        // The app-wide state changes too, so later checkSelfPermission calls agree with the result
        // delivered.
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        else shadowOf(app).denyPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // Every permission of the request gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // through the activity's own result dispatch for the request, which ends it so that the screen can ask again
        shadowOf(current()).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        System.out.println((grant ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions));
    }

    /**
     * Holds the request grant or deny last answered, compared by identity.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /**
     * result ok|cancel [file]: the other app's (or the system dialog's) answer to the pending
     * startActivityForResult; the state it leaves behind (an active admin, encryption, a discoverable
     * adapter) is held by the shadows.
     */
    private static void result(String[] answer) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        // Each call takes the next request off the queue, so permission requests skipped here are
        // gone for result.
        while (request != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            request = shadowOf(current()).getNextStartedActivityForResult();   // grant and deny answer those
        }
        if (request == null) {
            System.out.println("no request waits for a result");
            return;
        }
        Intent asked = request.intent;
        boolean ok = answer[0].equals("ok");
        int code = ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        Intent data = null;
        if (ok) {
            DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(asked.getAction())) {
                shadowOf(dpm).setActiveAdmin(asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            } else if (DevicePolicyManager.ACTION_START_ENCRYPTION.equals(asked.getAction())) {
                shadowOf(dpm).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
            } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(asked.getAction())) {
                // For a discoverable request the result code is the duration, 120 seconds when the
                // request names none.
                code = asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
            }
            // A file is handed back only with ok; cancel returns no data.
            if (answer.length > 1) data = picked(asked, new File(answer[1]));
        }
        shadowOf(current()).receiveResult(asked, code, data);
        System.out.println("answered " + asked + " with " + code + (data != null ? " " + data.getData() : ""));
    }

    /** The image a gallery or camera hands back: written where a camera request (direct or in a chooser) asks, else the file itself. */
    private static Intent picked(Intent asked, File image) throws Exception {
        // Checks the request itself, the intent a chooser wraps, and a chooser's initial intents;
        // null entries are skipped below.
        List<Intent> apps = new ArrayList<>(Arrays.asList(asked, asked.getParcelableExtra(Intent.EXTRA_INTENT)));
        Parcelable[] initial = asked.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (initial != null) for (Parcelable p : initial) apps.add((Intent) p);
        for (Intent i : apps) {
            Uri output = i == null ? null : i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The first intent with EXTRA_OUTPUT gets the file copied to that Uri, as a camera
            // writes its photo there.
            if (output != null) {
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    Files.copy(image.toPath(), out);
                }
                return new Intent().setData(output);
            }
        }
        // With no output asked for, as from a gallery pick, the answer is the file's own Uri.
        return new Intent().setData(Uri.fromFile(image));
    }

    private static ResolveInfo otherApp(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // A package other than the app's, so runStartedActivities never builds these.
        info.activityInfo.packageName = "system." + name;
        info.activityInfo.name = "system." + name + ".Main";
        return info;
    }

    /** notifications: what the app has posted (id, title, text). */
    private static void notifications() {
        // Lists only notifications still active; auto-cancelled ones already opened are gone.
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println(posted.getId() + "  " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** open <id>: sends the notification's content intent, as a tap in the shade does. */
    private static void open(int id) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // Matched by id alone; when one id has several tags, the first listed is opened.
            if (posted.getId() != id) continue;
            if (n.contentIntent == null) {
                System.out.println("notification " + id + " has no content intent");
                return;
            }
            n.contentIntent.send();
            // Auto-cancel removes it by its tag and id, as the shade does after a tap.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(posted.getTag(), id);
            System.out.println("opened notification " + id);
            return;
        }
        System.out.println("no notification " + id);
    }

    /**
     * broadcast [-n receiver] action [NAME=value ...]: extras typed as the engine inbox's lines are;
     * delivered to the manifest's and the run-time receivers, or with -n to that receiver alone.
     */
    private static void broadcast(String arg) throws Exception {
        // "-n a.B ACTION X=1" gives ["a.B", "ACTION X=1"]; without -n the receiver slot is null.
        // "-n" with no action leaves one element and fails into the command loop's handler.
        String[] target = arg.startsWith("-n ") ? arg.substring(3).trim().split("\\s+", 2) : new String[] {null, arg};
        Event parsed = SmmEngine.parse(target[1]);
        Intent intent = new Intent(parsed.getName());
        for (EventVar v : parsed.getVars()) {
            Object value = v.get();
            // Values other than Integer, Long or String fail the cast in the last branch.
            if (value instanceof Integer) intent.putExtra(v.getName(), (int) (Integer) value);
            else if (value instanceof Long) intent.putExtra(v.getName(), (long) (Long) value);
            else intent.putExtra(v.getName(), (String) value);
        }
        if (target[0] != null) {
            // The named receiver is built with its no-arg constructor and called directly, so it
            // need not be registered.
            intent.setComponent(new ComponentName(app, target[0]));
            ((BroadcastReceiver) Class.forName(target[0]).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        } else {
            app.sendBroadcast(intent);
        }
        System.out.println("sent " + intent);
    }

    /** datasaver on|off: the switch in the system's settings; Android then tells the registered receivers. */
    private static void dataSaver(boolean on) {
        // The status is set before the broadcast, so receivers that read it back see the new
        // value.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(on
                ? ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED : ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        app.sendBroadcast(new Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED));
        System.out.println("Data Saver " + (on ? "on" : "off"));
    }

    /**
     * wifi on|off: the phone's Wi-Fi network comes up or goes away. Android tells each registered callback whose
     * request the network meets that it is available, and once it is gone (to Robolectric: it no longer meets
     * that request) that it is lost.
     */
    private static void wifi(boolean on) {
        NetworkCapabilities.Builder capabilities = new NetworkCapabilities.Builder();
        // Off leaves the capabilities empty, so the network meets no request and callbacks hear it
        // is lost. NOT_VCN_MANAGED is added because requests from NetworkRequest.Builder carry it
        // by default.
        if (on) capabilities.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        // The same network handle is used both times, so off replaces the state that on announced.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkCapabilities(ShadowNetwork.newInstance(100), capabilities.build());
        System.out.println("Wi-Fi " + (on ? "on" : "off"));
    }

    private static BluetoothSocket headUnit;

    /**
     * rfcomm [json]: the first call connects a head unit over RFCOMM (Robolectric's Bluetooth shadows)
     * and prints what the app sends it; json is sent to the app encoded as the head unit does.
     */
    private static void rfcomm(String json) {
        try {
            // Connects once per run; later calls reuse the socket and only send.
            if (headUnit == null) {
                headUnit = BluetoothClientServiceTest.connectHeadUnit();
                new Thread(() -> {
                    try {
                        // Loops until a read throws, such as when the socket closes; empty reads
                        // are skipped.
                        while (true) {
                            String sent = BluetoothClientServiceTest.readFromApp(headUnit);
                            if (!sent.isEmpty()) System.out.println("app -> head unit: " + BluetoothClientServiceTest.decodeFromApp(sent));
                        }
                    } catch (Exception e) {
                        System.out.println("rfcomm closed: " + e);
                    }
                }).start();
            }
            if (json != null) BluetoothClientServiceTest.writeToApp(headUnit, json);
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
    }

    /** Screenshot of the current screen, named after its activity unless a name is given. */
    private static String shot(String name) throws Exception {
        Activity activity = current();
        File f = new File("target/screenshots/" + (name != null ? name : "launch-" + shots++ + "-" + activity.getClass().getSimpleName()) + ".png");
        Bitmap bitmap = Screens.capture(activity, f);
        Dialog dialog = shownDialog();
        // The dialog is its own window and not in the activity's capture, so it is drawn over it.
        // The screen is dimmed with 0x99 (about 60%) black, the dialog is centred, and the PNG is
        // written again.
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            // For example, on the 720x1280 screen of w360dp-h640dp-xhdpi, a 600x400 dialog is
            // offset by (60, 440).
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            try (OutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return activity.getClass().getSimpleName() + " " + f.getAbsolutePath();
    }

    private static Dialog shownDialog() {
        // Only the latest dialog counts; once it is dismissed, nothing is drawn or searched.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Lines come from the reader thread and are consumed on the main thread.
     */
    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** Runs the main looper in step with the clock until a command line (or the end of input) is there. */
    private static String readLine(BufferedReader in) throws Exception {
        // Started once. Reading stdin blocks, so it runs on its own thread while the main thread
        // keeps the looper moving.
        if (!reading) {
            reading = true;
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (Exception ignored) { }
                // End of input or a read error queues quit, so the command loop ends.
                lines.add("quit");
            });
            // A daemon, so a blocked read does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }
        for (String line; ; ) {
            // Each 50 ms wait without input is followed by 50 ms of looper time and a host() pass,
            // so timers fire and started work runs between commands.
            if ((line = lines.poll(50, TimeUnit.MILLISECONDS)) != null) return line;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            host();
        }
    }

    /** The services the app binds: their binders answer before the first start creates them. */
    private static final List<Class<? extends Service>> BOUND = Arrays.asList(WsService.class, ProxyService.class, SWMClientService.class);
    /**
     * One controller per service class name. A bound service has an entry before it is created.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Names whose onCreate has run and that have not been destroyed since.
     */
    private static final Set<String> created = new HashSet<>();

    private static void bind(Class<? extends Service> service) {
        // A binder-only controller: its binder answers binds before any start creates the service.
        services.put(service.getName(), Screens.bindServices(app, service).get(0));
    }

    /** The system's part between commands: services and activities the app started or stopped. */
    private static void host() {
        // The order is Bluetooth announcements, then services, then activities. An activity
        // failure is printed and does not stop later passes.
        bluetoothSwitched();
        runStartedServices();
        try {
            runStartedActivities();
        } catch (Exception e) {
            System.out.println("error: " + e);
        }
    }

    /**
     * Robolectric runs no started service: each one the app started is created when first started
     * and given each start; a stopped one (stopService or stopSelf) is destroyed, and the next start
     * creates a new one, as Android would. Stops are taken first, so a restart ends in a new service.
     */
    private static void runStartedServices() {
        // Stops come first, so a stop followed by a start in the same pass ends in a fresh
        // service.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) stopped(stop.getComponent().getClassName());
        for (String name : new ArrayList<>(created)) {
            // Only created services can have stopped themselves; the copy lets stopped() change
            // the set.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopped(name);
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            try {
                ServiceController<? extends Service> c = services.get(name);
                if (c == null) {
                    // A service never bound is built on its first start.
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start);
                    services.put(name, c);
                }
                // add is true only the first time, so onCreate runs once per instance.
                if (created.add(name)) c.create();
                c.withIntent(start).startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("error: " + name + ": " + e);
            }
        }
    }

    private static int bluetoothState = BluetoothAdapter.STATE_ON;

    /** Android announces each switch of the adapter: turning on or off, then on or off, each with the state before. */
    private static void bluetoothSwitched() {
        // For example, ON to OFF sends (ON, TURNING_OFF) then (TURNING_OFF, OFF). Any state other
        // than ON counts as turning off.
        int now = BluetoothAdapter.getDefaultAdapter().getState();
        if (now == bluetoothState) return;
        int turning = now == BluetoothAdapter.STATE_ON ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
        for (int[] change : new int[][] {{bluetoothState, turning}, {turning, now}}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, change[0]).putExtra(BluetoothAdapter.EXTRA_STATE, change[1]));
        }
        bluetoothState = now;
    }

    /** The phone's device policy service: setStorageEncryption answers with the status now requested, as Android's does. */
    @Implements(DevicePolicyManager.class)
    public static class PhoneDevicePolicyManager extends ShadowDevicePolicyManager {
        @Implementation
        @Override
        protected int setStorageEncryption(ComponentName admin, boolean encrypt) {
            // The parent records the request; its return value is replaced with the new status.
            super.setStorageEncryption(admin, encrypt);
            return encrypt ? DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE : DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE;
        }
    }

    private static void stopped(String name) {
        // A stop for a service never created, or already destroyed, does nothing.
        if (!created.remove(name)) return;
        services.remove(name).destroy();
        // A bound service gets a fresh binder-only controller, so later binds are answered again.
        for (Class<? extends Service> service : BOUND) if (service.getName().equals(name)) bind(service);
    }

    /**
     * Each activity of the app that it starts is created and becomes the current screen (the one
     * beneath is paused; single-top and reorder-to-front starts reuse the activity); a finished one is destroyed and the one beneath resumes. Starts that leave
     * the app (the system's dialogs, other apps) are printed: result answers those that wait.
     */
    private static void runStartedActivities() throws Exception {
        // Finished screens are popped and destroyed, but the bottom one stays even when finishing,
        // so current() always has a screen.
        while (screens.size() > 1 && current().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        }
        for (Intent start; (start = shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo target = app.getPackageManager().resolveActivity(start, 0);
            // The explicit component is used first, else what the package manager resolves. Null
            // means nothing resolved and counts as outside the app.
            ComponentName component = start.getComponent() != null ? start.getComponent()
                    : target != null ? new ComponentName(target.activityInfo.packageName, target.activityInfo.name) : null;
            ActivityController<? extends Activity> back = component != null ? same(component) : null;
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                System.out.println("started outside the app (answer with grant, deny or result): " + start);
            } else if (back == screens.peek() && (start.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                back.newIntent(start);
            } else if (back != null && (start.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                // Reorder moves the topmost existing instance to the top instead of building a new
                // one.
                screens.peek().pause();
                screens.remove(back);
                screens.push(back);
                back.newIntent(start).resume();
            } else {
                System.out.println("started " + component.getShortClassName());
                // The one beneath is paused, not stopped.
                screens.peek().pause();
                screens.push(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), start).setup());
            }
        }
    }

    private static ActivityController<? extends Activity> same(ComponentName component) {
        // Iterates from the top, so the topmost instance of that class is found.
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().getClass().getName().equals(component.getClassName())) return c;
        }
        return null;
    }

    private static boolean reading;

    private static View find(View v, String key) {
        // IDs not from resources make getResourceEntryName throw; those views match by text only.
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(key)) return v;
            } catch (RuntimeException ignored) { }
        }
        // The text match is exact and case-sensitive, and the first hit in depth-first order wins.
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), key);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** A tap: on the view or its nearest clickable parent, or on the list item that holds it. */
    private static boolean click(View v) {
        // Walks up from the view: a list item is clicked through its AdapterView, otherwise the
        // first clickable view is.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                return list.performItemClick(p, position, list.getItemIdAtPosition(position));
            }
            if (p.isClickable()) return p.performClick();
        }
        // With nothing clickable on the way up, the view's own performClick runs.
        return v.performClick();
    }

    private static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Views that are not visible are left out, but their children are still walked and
        // printed.
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
