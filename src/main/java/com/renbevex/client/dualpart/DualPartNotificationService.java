/*
 * Runs as a foreground service that watches an A/B update until it ends and reports to
 * ClientService by starting it with serialized events. It sends D2B_INSTALL_IN_PROGRESS on each
 * change, then one D2B_SCOMO_RESULT_SUCCESS or D2B_SCOMO_RESULT_FAILED. onStartCommand shows the
 * ongoing notification and starts one worker thread. That thread polls either the DualPartManager
 * service or, when the simulation resource flag is set, the progress and result files
 * DualPartInstallerSim writes. When polling ends the thread calls stopSelf, and onDestroy clears
 * the running flag so a later start can poll again.
 */
package com.renbevex.client.dualpart;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.client.ClientService;
import com.renbevex.client.R;
import com.renbevex.client.ui.Html5ContainerDualPartScomoInstallProgress;
import com.renbevex.client.ui.ScomoInstallProgress;
import com.renbevex.dualpart.service.lib.DualPartErrorCode;
import com.renbevex.dualpart.service.lib.DualPartManager;
import com.renbevex.dualpart.service.lib.DualPartUpdateStatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DualPartNotificationService extends Service {

    public static final String CHANNEL_ID = "DualPartNotificationServiceChannel";
    private static final String LOG_TAG = "DualPartNotificationService";

    // last progress reported in simulation mode
    private int      mLastProgressSaved = -1;
    /**
     * Read and written through the synchronized getter and setter; it is true from onStartCommand
     * until onDestroy, which blocks a second poller in between.
     */
    private Boolean  runnerActive       = false;
    private Thread   runner;
    /**
     * Last status and progress sent from the system service; both start at 0, so a first reading
     * of status 0 and progress 0 sends no progress event.
     */
    private int      lastProgressSaved  = 0;
    private int      lastStatusSaved    = 0;

    public Boolean getRunnerActive() {
        synchronized (this) {
            return runnerActive;
        }
    }

    public void setRunnerActive(Boolean runnerActive) {
        synchronized (this) {
            this.runnerActive = runnerActive;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Polls the system service every 10 seconds, sleeping before each check, until
     * getUpdateCompleted returns something other than -1. While it is -1, a progress event goes
     * out only when status or progress differs from the last one sent. Success needs the code to
     * map to SUCCESS and the status to UPDATED_NEED_REBOOT; any other pair, or a missing manager,
     * sends the failed event.
     */
    private void pollDualPartSystemService() throws IOException {

        boolean success = false;
        DualPartManager dualPartManager;

        try {
            dualPartManager = DualPartManager.getInstance();
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, "Dual Partion manager get instance failed " + e.toString());
            dualPartManager = null;
        }

        for(;;) {
            try {
                // An interrupted sleep is only logged, so the loop goes on polling.
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                Log.d(LOG_TAG, "Thread sleep failed " + e.toString());
            }

            // Without a manager the loop ends after the first sleep and the failed event is sent.
            if(dualPartManager == null) {
                break;
            }

            int errorCode = dualPartManager.getUpdateCompleted();
            Log.d(LOG_TAG, "Got error code " + errorCode);
            if (errorCode == -1) {
                int updateStatus   = dualPartManager.getUpdateStatus();
                int updateProgress = dualPartManager.getUpdateProgress();
                // status or progress changed
                if (isStatusChanged(updateStatus, lastStatusSaved,
                                    updateProgress, lastProgressSaved)) {
                    // update progress
                    lastStatusSaved   = updateStatus;
                    lastProgressSaved = updateProgress;
                    sendEvent(new Event("D2B_INSTALL_IN_PROGRESS"));
                }
            } else {
                int status = dualPartManager.getUpdateStatus();
                if (DualPartErrorCode.valueOf(errorCode) == DualPartErrorCode.SUCCESS &&
                    DualPartUpdateStatusCode.valueOf(status) == DualPartUpdateStatusCode.UPDATED_NEED_REBOOT) {
                    success = true;
                }
                Log.d(LOG_TAG, "Got status " + DualPartUpdateStatusCode.valueOf(status).name());
                break;
            }
        }

        // for success scomo will be move to next phase
        // for anything else scomo will be in failed state
        if (success == true) {
            sendEvent(new Event("D2B_SCOMO_RESULT_SUCCESS"));
        } else {
            // TODO use the ERC from AEX !!!
            sendEvent(new Event("D2B_SCOMO_RESULT_FAILED"));
        }
    }

    /**
     * Joins all lines of the file with newlines, trims both ends and parses the rest as one
     * integer, so "1" followed by a newline gives 1. Text that is not a single integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    private int readResultFromFile(String fileName) throws IOException {

        StringBuilder text = new StringBuilder();
        String value ;
        int result;
        {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }

        value = text.toString();
        // Remove spaces from both sides
        value = value.trim();
        Log.d(LOG_TAG, "Read '" + value +"'");
        result = Integer.valueOf(value);
        return result;
    }

    /**
     * Packs the event's bytes into the serviceStartMsg extra and starts ClientService with it;
     * every progress and result event leaves this service this way.
     */
    private void sendEvent(Event e) throws IOException {
        Log.d(LOG_TAG, "Sending event " + e.getName());
        Intent startIntent = new Intent(this, ClientService.class);
        startIntent.putExtra("serviceStartMsg", e.toByteArray());
        startService(startIntent);
    }

    private int getCurrentProgressSim() {
        int result = 0;
        try {
            String value = "";
            String line;
            BufferedReader br = new BufferedReader(new FileReader(DualPartInstallerSim.PROGRESS_FILE));

            while ((line = br.readLine()) != null) {
                value = line;
                result = Integer.valueOf(value);
                Log.d(LOG_TAG, "result from progress file = " + result);
            }
        } catch (IOException | NumberFormatException exc) {
            // A line still being written keeps the last value read.
            Log.d(LOG_TAG, exc.getMessage());
            exc.printStackTrace();
        }

        return result;
    }

    /**
     * mLastProgressSaved starts at -1, so the first reading, even 0, counts as a change and sends
     * one progress event.
     */
    private boolean isStatusChangedSim(int newProgress) {

        Log.d(LOG_TAG, "current progress = " + newProgress + " last progress = " + mLastProgressSaved);
        if (newProgress != mLastProgressSaved) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Deletes any leftover result file first, so a stale result is not read. It then checks every
     * second until the progress file exists, and after that every 10 seconds, sending a progress
     * event on each change. At 100 it deletes the progress file, waits for a non-empty result
     * file, and sends success for 0 or failure for any other value.
     */
    private  void pollDualPartSimulation() throws IOException, InterruptedException {

        Log.d(LOG_TAG, "+pollDualPartSimulation");

        File resultFile = new File(DualPartInstallerSim.SIMULATION_RESULT_FILE);
        boolean resultDeleted = resultFile.delete();
        Log.d(LOG_TAG, "Removed result file: " + resultDeleted);

        for(;;) {
            File progressFile = new File(DualPartInstallerSim.PROGRESS_FILE);

            if (progressFile.exists()) {
                Log.d(LOG_TAG, "Progress file exists!!!");

                int currentProgress = getCurrentProgressSim();
                if (currentProgress == 100) {
                    boolean progressDeleted = progressFile.delete();
                    Log.d(LOG_TAG, "Removed progress file: " + progressDeleted);

                    // Waits without limit until the result file holds its result; if none ever
                    // appears, this thread never ends.
                    while (new File(DualPartInstallerSim.SIMULATION_RESULT_FILE).length() == 0) {
                        // File.length() is 0 both for a missing and for an empty result file, so
                        // either keeps this loop waiting.
                        Log.d(LOG_TAG, "Result file doesn't exist. Waiting");
                        Thread.sleep(1000);
                    }

                    int result = readResultFromFile(DualPartInstallerSim.SIMULATION_RESULT_FILE);

                    boolean success = result == 0;

                    // for success scomo will be move to next phase
                    // for anything else scomo will be in failed state
                    if (success) {
                        sendEvent(new Event("D2B_SCOMO_RESULT_SUCCESS"));
                    } else {
                        // TODO use the ERC from AEX !!!
                        sendEvent(new Event("D2B_SCOMO_RESULT_FAILED"));
                    }
                    break;
                }

                if (isStatusChangedSim(currentProgress)) {
                    // update progress

                    mLastProgressSaved = currentProgress;
                    sendEvent(new Event("D2B_INSTALL_IN_PROGRESS"));
                }
                Thread.sleep(10 * 1000);
            } else {
                Log.d(LOG_TAG, "Progress file doesn't exist. Waiting");
                Thread.sleep(1000);
            }

        }


        Log.d(LOG_TAG, "-pollDualPartSimulation");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Guards against a second poller: the flag is set here, before the thread starts, so a
        // quick second start finds it.
        if (getRunnerActive())
            return START_NOT_STICKY;
        setRunnerActive(true);

        // On Android O and later the notification below must name an existing channel, so the
        // channel is created first.
        createNotificationChannel();

        Resources res = getResources();
        final boolean isHtml5UI = res.getBoolean(R.bool.isHtmlUi);

        Class<?> target;
        if (isHtml5UI)
            target = Html5ContainerDualPartScomoInstallProgress.class;
        else
           target = ScomoInstallProgress.class;

        // Tapping the notification opens the HTML or native install progress screen, as the
        // isHtmlUi resource chooses.
        Intent notificationIntent = new Intent(this, target);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this)
                    .setContentTitle("In progress..")
                    .setContentText("Click to focus")
                    .setSmallIcon(R.drawable.ic_notify_rb)
                    .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        Notification notification = builder.build();
        // Runs the service in the foreground under notification id 1, with the notification
        // visible while the thread polls.
        startForeground(1, notification);

        runner = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "Notification service started");
                // The same isABUpdateSimulation resource also makes DualPartitionEventsHandler use
                // the simulated installer, so the poller and the installer agree on which files or
                // service to use.
                if (getApplicationContext().getResources().getBoolean(R.bool.isABUpdateSimulation)) {
                    try {
                        pollDualPartSimulation();
                    } catch (IOException | InterruptedException exc) {
                        exc.printStackTrace();
                    }
                } else {
                    try {
                        pollDualPartSystemService();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.d(LOG_TAG, "Notification service finished");
                stopSelf();
            }
        });
        runner.start();

        // With START_NOT_STICKY the system does not restart the service after its process is
        // killed, so polling resumes only on a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setRunnerActive(false);
    }

    /**
     * Creating a channel with an existing id and unchanged settings does nothing, so this can run
     * on every start.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * True when either value differs from the last one sent.
     */
    private boolean isStatusChanged(int updateStatus, int lastSavedStatus,
                                    int updateProgress, int lastSavedProgress) {

        if (updateStatus == lastSavedStatus && updateProgress == lastSavedProgress) {
            return false;
        } else {
            return true;
        }
    }
}
