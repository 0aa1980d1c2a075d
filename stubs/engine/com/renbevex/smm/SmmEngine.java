/*
 * STAND-IN for the SMM engine (a native state machine that talks to a device-management server;
 * neither is part of this repo). It lets the client run and be tested on this machine:
 *  - every D2B event and flag it gets is written to a plain-text log ("D2B <event>", "FLAG <name>";
 *    the B2D events it sends are logged as "B2D <event>");
 *  - a person or a test injects any B2D event (the server's command): inject(Event), or lines
 *    "B2D_NAME VAR=12 VAR2=\"text\" VAR3=34L" appended to the inbox file;
 *  - it runs the software-update campaign flow from a campaign folder: campaign.properties holds
 *    the DMA_VAR_* values ("quoted" = String, 12 = int, 12L = long) and "package" = the file name
 *    of the package in that folder.
 *  - at the update check it contacts its server with the client's TLS keys: it asks the
 *    ClientAuthKeyManagersFactory it was handed for the key managers and logs "TLS client keys: ..."
 *    (or the VdmCommException), and reports the device's software: one walk of the client's
 *    inventory (SwmcInstallerHelper), logged as "INVENTORY <id> <name> <version>" per component.
 * Settings (system property, else the same key in ./swm-engine.properties or the file named by
 * -Dswm.engine.config): swm.engine.campaign (folder), swm.engine.log (default: the app's
 * files/swm-engine.log), swm.engine.inbox (optional file polled every second).
 */
package com.renbevex.smm;

import android.content.Context;
import android.util.Log;

import com.renbevex.ComponentInfo;
import com.renbevex.SwmcInstallerHelper;
import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.vdm.comm.ClientAuthKeyManagersFactory;
import com.renbevex.vdm.comm.VdmCommException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509KeyManager;

public class SmmEngine {

    public interface Listener {
        void onEvent(Event b2d);
    }

    private static final String TAG = "SmmEngine";
    private static final List<SmmEngine> RUNNING = new CopyOnWriteArrayList<>();
    private static final Pattern VAR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");

    private final Context mCtx;
    private final Listener mListener;
    private final SwmcInstallerHelper mInventory;
    private final File mLog;
    private final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
    private Properties mCampaign;
    private String mState = "IDLE";
    private volatile ClientAuthKeyManagersFactory mKeys;

    public SmmEngine(Context ctx, Listener listener) {
        mCtx = ctx;
        mListener = listener;
        mInventory = new SwmcInstallerHelper(ctx);
        String log = setting("swm.engine.log");
        mLog = log != null ? new File(log) : new File(ctx.getFilesDir(), "swm-engine.log");
        final String inbox = setting("swm.engine.inbox");
        if (inbox != null) {
            mWorker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    readInbox(new File(inbox));
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
        RUNNING.add(this);
        log("START campaign=" + setting("swm.engine.campaign"));
    }

    /** The server's command: every running engine sends this B2D event to its client. */
    public static void inject(Event b2d) {
        for (SmmEngine e : RUNNING) e.emit(b2d);
    }

    /** Parses "NAME VAR=1 VAR2=\"x\" VAR3=2L" into an event. */
    public static Event parse(String line) {
        String[] parts = line.trim().split("\\s+", 2);
        Event ev = new Event(parts[0]);
        Matcher m = VAR.matcher(parts.length > 1 ? parts[1] : "");
        while (m.find()) ev.addVar(var(m.group(1), m.group(2)));
        return ev;
    }

    /** "quoted" -> String, 12 -> int, 12L -> long, anything else -> String. */
    private static EventVar var(String name, String value) {
        value = value.trim();
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            return new EventVar(name, value.substring(1, value.length() - 1));
        }
        try {
            if (value.endsWith("L")) return new EventVar(name, Long.parseLong(value.substring(0, value.length() - 1)));
            return new EventVar(name, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return new EventVar(name, value);
        }
    }

    public void sendEvent(final Event d2b) {
        log("D2B " + d2b);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                onD2b(d2b);
            }
        });
    }

    public void setFlag(String flag) {
        log("FLAG " + flag);
    }

    /** The client's TLS client-auth keys, used when the engine contacts its server. */
    public void setClientAuthKeyManagersFactory(ClientAuthKeyManagersFactory keys) {
        mKeys = keys;
    }

    public void stop() {
        RUNNING.remove(this);
        mWorker.shutdownNow();
        log("STOP");
    }

    private void emit(Event b2d) {
        log("B2D " + b2d);
        mListener.onEvent(b2d);
    }

    /** The campaign flow: offer, download on accept, install confirm, end on the install report. */
    private void onD2b(Event ev) {
        String name = ev.getName();
        if ("SwmClient.ENABLE_PERIODIC_CHECK_FOR_UPDATES".equals(name) && mState.equals("IDLE")) {
            logClientKeys();
            logInventory();
            mCampaign = loadCampaign();
            if (mCampaign != null) {
                mState = "OFFERED";
                emit(campaignEvent("B2D_SCOMO_DL_CONFIRM_UI"));
            }
        } else if ("D2B_SCOMO_ACCEPT".equals(name) && mState.equals("OFFERED")) {
            mState = download() ? "INSTALL_CONFIRM" : "IDLE";
            emit(campaignEvent(mState.equals("IDLE") ? "B2D_DNLD_FAILURE" : "B2D_SCOMO_INS_CONFIRM_UI"));
            // the download-completed icon is what the app's notification shows its install button on
            if (mState.equals("INSTALL_CONFIRM")) emit(new Event("B2D_SET_DL_COMPLETED_ICON"));
        } else if (("D2B_SCOMO_ACCEPT".equals(name) || "D2B_SCOMO_INSTALL_RESULT".equals(name))
                && mState.equals("INSTALL_CONFIRM")) {
            mState = "IDLE";
            emit(new Event("B2D_SCOMO_INSTALL_DONE").addVar(new EventVar("DMA_VAR_REPORT_RESULT",
                    ev.getVarValue("DMA_VAR_SCOMO_INSTALL_COMP_RESULT"))));
            emit(new Event("B2D_SCOMO_FLOW_END_UI"));
        }
    }

    /** What a TLS client-auth handshake with the server would offer: the RSA client keys, alias (subject). */
    private void logClientKeys() {
        try {
            StringBuilder keys = new StringBuilder();
            for (KeyManager km : mKeys.getKeyManagersFactory().getKeyManagers()) {
                if (!(km instanceof X509KeyManager)) continue;
                X509KeyManager x509 = (X509KeyManager) km;
                String[] aliases = x509.getClientAliases("RSA", null);
                for (String alias : aliases != null ? aliases : new String[0]) {
                    keys.append(' ').append(alias).append(" (")
                            .append(x509.getCertificateChain(alias)[0].getSubjectX500Principal()).append(')');
                }
            }
            log("TLS client keys:" + keys);
        } catch (VdmCommException e) {
            log("TLS client keys: " + e);
        }
    }

    /** The device's software as the engine reports it to its server: one walk of the client's inventory. */
    private void logInventory() {
        int[] iter = {-1};
        for (String pkg; (pkg = mInventory.getNextComponent(iter)) != null; ) {
            ComponentInfo c = mInventory.getComponentAttribute(pkg);
            if (c != null) log("INVENTORY " + c.id + " " + c.name + " " + c.version);
        }
    }

    private Event campaignEvent(String name) {
        Event ev = new Event(name);
        for (String key : mCampaign.stringPropertyNames()) {
            if (key.startsWith("DMA_VAR_")) ev.addVar(var(key, mCampaign.getProperty(key)));
        }
        return ev;
    }

    private Properties loadCampaign() {
        String dir = setting("swm.engine.campaign");
        if (dir == null) {
            log("NO CAMPAIGN: swm.engine.campaign is not set");
            return null;
        }
        Properties p = load(new File(dir, "campaign.properties"));
        if (p == null) log("NO CAMPAIGN in " + dir);
        return p;
    }

    /** Copies the package into the app's files as 1_delta.rdp, one DL_PROGRESS per 10 percent. */
    private boolean download() {
        File src = new File(setting("swm.engine.campaign"), mCampaign.getProperty("package", ""));
        File dst = new File(mCtx.getFilesDir(), "1_delta.rdp");
        long size = src.length();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[Math.max(1, (int) Math.min(64 * 1024, size / 10 + 1))];
            long done = 0;
            int reported = -1;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                int percent = (int) (done * 100 / size);
                if (percent / 10 > reported / 10 || percent == 100 && reported != 100) {
                    reported = percent;
                    emit(new Event("B2D_SCOMO_DL_PROGRESS").addVar(new EventVar("DMA_VAR_DL_PROGRESS", percent)));
                }
            }
            return true;
        } catch (IOException e) {
            log("DOWNLOAD FAILED " + src + ": " + e);
            return false;
        }
    }

    private void readInbox(File inbox) {
        try {
            if (!inbox.isFile() || inbox.length() == 0) return;
            List<String> lines = Files.readAllLines(inbox.toPath(), StandardCharsets.UTF_8);
            new FileOutputStream(inbox).close();
            for (String line : lines) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) inject(parse(line));
            }
        } catch (IOException e) {
            Log.e(TAG, "inbox " + inbox, e);
        }
    }

    private synchronized void log(String line) {
        Log.i(TAG, line);
        try (FileWriter w = new FileWriter(mLog, true)) {
            w.write(new Date() + " " + line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "log " + mLog, e);
        }
    }

    /** A setting: the system property, else the key in the settings file (also read by Ipl). */
    public static String setting(String key) {
        return System.getProperty(key, loadSettings().getProperty(key));
    }

    private static Properties loadSettings() {
        Properties p = load(new File(System.getProperty("swm.engine.config", "swm-engine.properties")));
        return p != null ? p : new Properties();
    }

    private static Properties load(File file) {
        if (!file.isFile()) return null;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            p.load(r);
            return p;
        } catch (IOException e) {
            return null;
        }
    }
}
