/*
 * Answers any event it handles by reading the first line of post_update_failing_groups.csv and
 * reporting it to ClientService as a D2B_POST_UPDATE_STATUS_RES event. The event also carries a
 * result flag that is 1 when that line is non-empty and 0 otherwise. genericHandler calls
 * getFailingGroups, which stores the text in mFailingGroups, before the event is built, because
 * the event reads that field.
 */
package com.renbevex.client;

import android.content.Context;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventHandler;
import com.renbevex.app.EventVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PostUpdateStatusHandler extends EventHandler {

    private static String LOG_TAG = "PostUpdateStatusHandler";
    private static String POST_UPDATE_FAILING_GROUPS_FILE = "post_update_failing_groups.csv";
    private String mFailingGroups;

    public PostUpdateStatusHandler(Context ctx) {
        super(ctx);
    }

    @Override
    protected void genericHandler(Event ev) {

        // This call must come before the event is built, since it is what sets mFailingGroups.
        int result = getFailingGroups();

        // Construct result event
        Event resultEvent = new Event("D2B_POST_UPDATE_STATUS_RES").
                addVar(new EventVar("VAR_POST_UPDATE_STATUS_FAILING_GROUPS", mFailingGroups)).
                addVar(new EventVar("VAR_POST_UPDATE_STATUS_RESULT", result));

        // Send events
        Log.d(LOG_TAG, "Sending event " + resultEvent.getName());
        ((ClientService) ctx).sendEvent(resultEvent);
    }


    /**
     * @return 1 if File was found and file content is not empty, otherwise 0
     */
    private int getFailingGroups() {


        mFailingGroups = readCsvFile();

        int result = 0;
        // Check if there are any failing groups
        if(mFailingGroups.length() > 0) {
            result = 1;
        }

        return result;
    }


    private String readCsvFile() {
        // The relative path is resolved against the process working directory.
        File file = new File(POST_UPDATE_FAILING_GROUPS_FILE);
        String outputString = "";

        // Check if File exists
        if (file.exists()) { // if file exist - read it
            Log.d(LOG_TAG, POST_UPDATE_FAILING_GROUPS_FILE + "Was found!");
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                // Only the first line is read, and any later lines are ignored.
                outputString = br.readLine();
                // readLine returns null on an empty file, and replacing it with an empty string
                // keeps the length check in getFailingGroups from failing. If opening or reading
                // throws, the returned string is also empty, so the result flag becomes 0.
                if (outputString == null) {
                    outputString = "";
                }
                br.close(); // Close the stream when done
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(LOG_TAG, "The file:" + POST_UPDATE_FAILING_GROUPS_FILE + " not found!");
        }
        return outputString;
    }

}
