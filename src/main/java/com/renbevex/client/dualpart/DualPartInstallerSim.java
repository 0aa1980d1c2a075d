/*
 * Simulates an A/B installer without the system update service. install runs the ua_dil plan file
 * for the given phase on a background thread and writes its integer result to the
 * simulation_result file. cancel writes 100 to the progress file and 1 to the result file.
 * DualPartNotificationService watches these same two files, so a cancel reads there as a finished,
 * failed install. The active slot is always 1, and validation takes its result from the plan file.
 */
package com.renbevex.client.dualpart;

import android.content.Context;
import android.util.Log;

import com.renbevex.client.PlanFileReader;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class DualPartInstallerSim implements DualPartInstallerInt {

    private static final String LOG_TAG = "DualPartInstallerSim";

    public static final String SIMULATION_RESULT_FILE = "simulation_result";
    public static final String PROGRESS_FILE = "progress";
    public static final String PARTITION_VALIDATED_KEY = "E_FILE_Command_partitionValidated";
    public static final int PARTITION_VALIDATED_VALID = 0;
    private Thread runner;
    private final static int ACTIVE_PARTITION_1  = 1;


    // when installing ua the plan file will be with name ua_dil
    private static final String UA_PLAN_FILE_NAME = "ua_dil";

    @Override
    public void install(final Context ctx, final String filePath, final int insPhase) {
        // The plan commands run off the caller's thread, so install returns at once; no result
        // file is written when the plan file is missing or an IOException occurs.
        runner = new Thread(new Runnable() {
            @Override
            public void run() {

                if (PlanFileReader.isPlanFileExist(UA_PLAN_FILE_NAME, insPhase)) {

                    try {
                        int result = 0;
                        Log.d(LOG_TAG, "Execute plan file");
                        result = PlanFileReader.performCommands(UA_PLAN_FILE_NAME, insPhase);
                        Log.d(LOG_TAG, "Got result = " + result);
                        createSimulationFile(SIMULATION_RESULT_FILE, result);
                    } catch (IOException e) {
                        Log.d(LOG_TAG, e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    Log.d(LOG_TAG, "ua_dil plan file is missing");

                }
            }
        });
        runner.start();
    }

    @Override
    public void getInstallStatus() {
        return;
    }

    /**
     * Overwrites the named file with the decimal text of result; the name is relative, so it
     * resolves against the process's working directory. The notification service reads this value
     * back and treats 0 as success.
     */
    private void createSimulationFile(String filePath, int result) {
        BufferedWriter bw = null;
        try {
            Log.d(LOG_TAG, "writing to " + filePath +": " + result);
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(String.valueOf(result));
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        Log.d(LOG_TAG, "Canceling installation and notification service");

        createSimulationFile(PROGRESS_FILE, 100);
        createSimulationFile(SIMULATION_RESULT_FILE, 1);
    }

    @Override
    public int getActivePartition() {
        return ACTIVE_PARTITION_1;
    }

    /**
     * Returns the plan file's value under E_FILE_Command_partitionValidated, or 0 (valid) when
     * reading it throws an IOException.
     */
    @Override
    public int validatePartition(int installedPartition, int insPhase) {
        Log.d(LOG_TAG, "validatePartition,");
        int result = PARTITION_VALIDATED_VALID;

        try {
            result = PlanFileReader.getValueFromPlanFile(UA_PLAN_FILE_NAME, insPhase, PARTITION_VALIDATED_KEY);
        } catch (IOException exc) {
            Log.d(LOG_TAG, exc.getMessage());
            exc.printStackTrace();
        }
        return result;
    }
}
