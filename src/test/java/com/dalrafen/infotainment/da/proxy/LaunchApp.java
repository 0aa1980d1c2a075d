package com.dalrafen.infotainment.da.proxy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.io.InputStreamReader;
import com.dalrafen.infotainment.da.proxy.bluetooth.BluetoothClientService;
import com.dalrafen.infotainment.da.proxy.bluetooth.BluetoothClientServiceTest;
import com.dalrafen.infotainment.da.proxy.service.SWMClientService;
import com.dalrafen.infotainment.da.proxy.service.WsService;
import com.dalrafen.infotainment.da.proxy.service.proxy.ProxyService;
import android.app.Service;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start for a person: Robolectric only runs inside its JUnit runner, so this is a JUnit class
 * (not matched by surefire's *Test pattern) with a main() that runs it. It starts
 * SmartplayApplication and the launcher activity, then reads commands from stdin:
 *   shot [name] | tap <id-name or visible text> | drawer | back | tree | rfcomm [json] | quit
 * Screenshots go to target/screenshots/. While it waits for a command the app keeps running (timers,
 * database results); a dialog on screen is searched first by tap and drawn over the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName("com.dalrafen.infotainment.da.proxy.MainActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("MainActivity is not in the build yet: only the application started");
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // the device's A/B update service (stand-in: stubs/engine), in the system's service manager as the device has it
        org.robolectric.shadows.ShadowServiceManager.addBinderService(com.renbevex.dualpart.service.lib.IRBDualPartService.class.getName(), com.renbevex.dualpart.service.lib.IRBDualPartService.class, new com.renbevex.dualpart.service.DualPartService(app));
        for (ServiceController<? extends Service> c : Screens.runServices(app, ProxyService.class, SWMClientService.class)) {
            services.put(c.get().getClass().getName(), c);
        }
        // Bluetooth permissions granted as a person would; WsService and BluetoothClientService are created
        // after MainActivity.onCreate (which resets the link flags), as Android would
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Intent ws = new Intent(app, WsService.class);
        ServiceController<WsService> wsService = Robolectric.buildService(WsService.class, ws);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ws, new ComponentName(app, WsService.class), wsService.get().onBind(ws));
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        services.put(WsService.class.getName(), wsService.create());
        services.put(BluetoothClientService.class.getName(), Robolectric.buildService(BluetoothClientService.class).create());
        int shots = 0;
        System.out.println("app started: " + shot(activity, "launch-" + shots++));
        if (System.getProperty("surefire.test.class.path") != null) {   // mvn test -Dtest=LaunchApp: no stdin
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: shot [name] | tap <id|text> | drawer | back | tree | rfcomm [json] | quit");
        for (String line; (line = readLine(in)) != null; ) {
            String[] cmd = line.trim().split("\\s+", 2);
            try {
                switch (cmd[0]) {
                    case "": continue;
                    case "quit": return;
                    case "shot": System.out.println(shot(activity, cmd.length > 1 ? cmd[1] : "launch-" + shots++)); continue;
                    case "tree": dump(activity.getWindow().getDecorView(), ""); continue;
                    case "rfcomm": rfcomm(cmd.length > 1 ? cmd[1] : null); continue;
                    case "drawer": ((DrawerLayout) activity.findViewById(activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName()))).openDrawer(GravityCompat.START); break;
                    case "back": activity.onBackPressed(); break;
                    case "tap": {
                        Dialog dialog = shownDialog();
                        View v = cmd.length > 1 && dialog != null ? find(dialog.getWindow().getDecorView(), cmd[1]) : null;
                        if (v == null && cmd.length > 1) v = find(activity.getWindow().getDecorView(), cmd[1]);
                        System.out.println(v == null ? "no view '" + (cmd.length > 1 ? cmd[1] : "") + "'" : "tapped " + v + " -> " + v.performClick());
                        break;
                    }
                    default: System.out.println("unknown command: " + line); continue;
                }
                Screens.waitUntil("idle", () -> true);
                System.out.println("screen: " + shot(activity, "launch-" + shots++));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static BluetoothSocket headUnit;

    /**
     * rfcomm [json]: the first call connects a head unit over RFCOMM (Robolectric's Bluetooth shadows)
     * and prints what the app sends it; json is sent to the app encoded as the head unit does.
     */
    private static void rfcomm(String json) {
        try {
            if (headUnit == null) {
                headUnit = BluetoothClientServiceTest.connectHeadUnit();
                new Thread(() -> {
                    try {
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

    private static String shot(Activity activity, String name) throws Exception {
        File f = new File("target/screenshots/" + name + ".png");
        Bitmap bitmap = Screens.capture(activity, f);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0x99000000);
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            try (OutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return f.getAbsolutePath();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    /** Runs the main looper in step with the clock until a command line (or the end of input) is there. */
    private static String readLine(BufferedReader in) throws Exception {
        if (!reading) {
            reading = true;
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (Exception ignored) { }
                lines.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
        }
        for (String line; ; ) {
            if ((line = lines.poll(50, TimeUnit.MILLISECONDS)) != null) return line;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            runStartedServices();
        }
    }

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Robolectric runs no started service: each one the app started (the update client's among them) is created once and given each start, as Android would. */
    private static void runStartedServices() {
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            try {
                ServiceController<? extends Service> c = services.get(name);
                if (c == null) {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create();
                    services.put(name, c);
                }
                c.withIntent(start).startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("error: " + name + ": " + e);
            }
        }
    }

    private static boolean reading;

    private static View find(View v, String key) {
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(key)) return clickable(v);
            } catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return clickable(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), key);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View clickable(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) return p;
        }
        return v;
    }

    private static void dump(View v, String indent) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
