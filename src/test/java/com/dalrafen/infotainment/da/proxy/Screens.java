package com.dalrafen.infotainment.da.proxy;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Helpers shared by the tests and the LaunchApp "run the app" entry point. */
public final class Screens {
    private Screens() {}

    /** Main looper is PAUSED in Robolectric: pump it until background work (Room, coroutines) lands. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds of wall-clock time. Each pass advances the paused main looper
        // by 20 ms of virtual time, then sleeps 10 ms of real time so background threads can move
        // on.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after a pump, so even a condition that is already true
            // idles the looper once first.
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The system's part for bound services, which Robolectric only records (its default answer to
     * bindService is onServiceConnected(null, null)): creates each service and hands its binder to
     * whoever binds it. Destroy the returned controllers when done.
     */
    @SafeVarargs
    public static List<ServiceController<? extends Service>> runServices(Application app, Class<? extends Service>... services) {
        List<ServiceController<? extends Service>> running = bindServices(app, services);
        // Every binder is registered in bindServices before any service is created, so binds made
        // from one service's onCreate already reach the others.
        running.forEach(ServiceController::create);
        return running;
    }

    /** As runServices, but each service is only built: its binder answers binds before it is created. */
    @SafeVarargs
    public static List<ServiceController<? extends Service>> bindServices(Application app, Class<? extends Service>... services) {
        List<ServiceController<? extends Service>> built = new ArrayList<>();
        for (Class<? extends Service> service : services) {
            Intent intent = new Intent(app, service);
            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, service), controller.get().onBind(intent));
            built.add(controller);
        }
        return built;
    }

    /** Draws the activity's root view into a bitmap and writes a PNG (needs @GraphicsMode(NATIVE)). */
    public static Bitmap capture(Activity activity, File png) throws IOException {
        // Lets pending layout and draw work run first. The root view must already have a size,
        // because Bitmap.createBitmap throws on a width or height of zero.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // png must have a parent directory, since getParentFile() is null otherwise. The result of
        // mkdirs is ignored and FileOutputStream reports any failure.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
