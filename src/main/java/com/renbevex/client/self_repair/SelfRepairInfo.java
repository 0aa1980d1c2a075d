/*
 * Loads a comma-separated self-repair table once, when the class is first used. It keeps both the
 * raw text and a map from each row's third field to that row's six named columns. getData looks up
 * one column for a key, and getCsv returns the whole text. If the file is absent, both stay empty
 * and every lookup returns null.
 */
package com.renbevex.client.self_repair;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SelfRepairInfo {

    private static final String SELF_REPAIR_INFO_FILE_NAME = "self_repair_info.csv";
    private static final String LOG_TAG="SelfRepairInfo";
    /**
     * Collects every line read, each followed by the platform line separator, before the final
     * character is cut after loading.
     */
    private static String csvData = "";


    /**
     * Keyed by the ERROR_ID column (index 2), though getData names its key ecuId; a later row with
     * the same key replaces the earlier one.
     */
    private static Map<String, SelfRepairCsvLine> csvMap;

    /**
     * Returns null, after logging, when the key is unknown or the column's value is null.
     */
    public static String getData(String ecuId, csvColumn col) {

        SelfRepairCsvLine line = csvMap.get(ecuId);
        String data=null;
        if(line != null) {
            data = line.lineMap.get(col.toString());
        }
        if(data == null) {
            Log.e(LOG_TAG,"missing data in CSV");
        }

        return data;
    }

    public static String getCsv() {
        return csvData;
    }

    static {
        csvMap = new HashMap<String, SelfRepairCsvLine>();
        Log.d(LOG_TAG,"init self reapir info file");
        BufferedReader bufferedReader = null;
        // The relative name is resolved against the process's working directory.
        File csvFile = new File(SELF_REPAIR_INFO_FILE_NAME);
        try {
            bufferedReader = new BufferedReader(new FileReader(csvFile));

            String line;
            String[] arr ;

            while ((line = bufferedReader.readLine()) != null) {
                csvData = csvData.concat(line + System.lineSeparator());
                arr = line.split(",");
                // Each line needs at least six fields, and any beyond six are ignored; for example
                // "A,B,C,D,E,F" is stored under key "C". A header line would be stored as a row
                // too.
                csvMap.put(arr[2], new SelfRepairCsvLine(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]));
            }

            //Remove last new line:
            if (!csvData.isEmpty()) {
                // Drops the final character, which is the end of the last separator appended in
                // the loop.
                csvData = csvData.substring(0, csvData.length() - 1);
            }
            Log.d(LOG_TAG,"file content loaded:");
            Log.d(LOG_TAG,csvData);

        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG,"csv file " + SELF_REPAIR_INFO_FILE_NAME + " not exists");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    enum csvColumn  {ECU_ID, ECU_NAME, ERROR_ID, DETECTED_ERROR_DESC, EXPECTED_REPAIR_TIME, CORRECTIVE_TOOL_DESC};

    public static class SelfRepairCsvLine {
        Map<String, String> lineMap;

        public SelfRepairCsvLine(String ecuId, String ecuName, String errId, String detectedDesc, String expRepTime, String correctiveToolDesc) {
            lineMap = new HashMap<String, String>();

            lineMap.put(csvColumn.ECU_ID.toString(), ecuId);
            lineMap.put(csvColumn.ECU_NAME.toString(), ecuName);
            lineMap.put(csvColumn.ERROR_ID.toString(), errId);
            lineMap.put(csvColumn.DETECTED_ERROR_DESC.toString(), detectedDesc);
            lineMap.put(csvColumn.EXPECTED_REPAIR_TIME.toString(), expRepTime);
            lineMap.put(csvColumn.CORRECTIVE_TOOL_DESC.toString(), correctiveToolDesc);
        }
    }


}
