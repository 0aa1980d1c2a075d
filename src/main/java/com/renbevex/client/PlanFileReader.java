/*
 * Reads ".plan" text files made of key=integer lines and executes them as a scripted sequence of
 * sleeps, result codes and progress writes. Phase-specific overloads add a suffix from
 * getPhaseName to the base name before ".plan" is appended. performCommands walks the parsed list
 * in file order and returns the last updateResult value it sees.
 */
package com.renbevex.client;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PlanFileReader {
	private static final String LOG_TAG = "PlanFileReader";
	private static final String PROGRESS_FILE = "progress";
	
	/**
	 * For example, fileName "a" with phase 1 checks for "a_Install.plan".
	 */
	public static boolean isPlanFileExist(String fileName, int phase) {
		String fileName_phase = fileName + getPhaseName(phase);
		return isPlanFileExist(fileName_phase);
	}

	public static List<Command> getCommandsFromPlanFile(String fileName)
			throws IOException {
		List<Command> commands = new LinkedList<Command>();
		File planfile = new File(fileName + ".plan");
		BufferedReader br = new BufferedReader(new FileReader(planfile));
		String line = null;
		Command command = null;
		// Closing in finally releases the file even if parseInt throws on a non-numeric value.
		try {
			while ((line = br.readLine()) != null) {
				// Only lines that split into exactly two parts are kept, so "sleep=5" becomes a
				// command while "x", "x=" and "a=b=c" are skipped.
				String[] pair = line.split("=");
				if (pair.length == 2) {
					Log.d(LOG_TAG, "Command Found " + pair[0] + " with value: "
							+ pair[1]);
					command = new Command(pair[0], Integer.parseInt(pair[1]));
					commands.add(command);
				}
			}
		} finally {
			br.close();
		}
		return commands;
	}

	public static Command getCommandByKeyFromPlanFile(String fileName, String key)
			throws IOException {
		File planfile = new File(fileName + ".plan");
		BufferedReader br = new BufferedReader(new FileReader(planfile));
		String line = null;
		Command command = null;
		// The scan stops at the first line whose key matches, and the method returns null if no
		// line matches.
		while ((line = br.readLine()) != null) {
			String[] pair = line.split("=");
			if (pair.length == 2) {
				if (pair[0].equals(key)) {
					Log.d(LOG_TAG, "Command Found " + pair[0] + " with value: "
							+ pair[1]);
					command = new Command(pair[0], Integer.parseInt(pair[1]));
					break;
				}
			}
		}
		br.close();
		return command;
	}

	public static boolean isPlanFileExist(String fileName) {
		File planfile = new File(fileName + ".plan");
		if (!planfile.exists()) {
			Log.d(LOG_TAG, "Plan file for " + fileName + ".plan"
					+ " does not exists");
			return false;
		}
		Log.d(LOG_TAG, "Plan file for " + fileName + " Found");
		return true;
	}

	public static int getValueFromPlanFile(String fileName, int phase,
			String keyName) throws IOException {
		String fileName_phase = fileName + getPhaseName(phase);
		return getValueFromPlanFile(fileName_phase, keyName);
	}

	/**
	 * The result is 0 when the file is missing, when the key is absent, or when reading throws
	 * IOException, so a stored value of 0 looks the same as any of these.
	 */
	public static int getValueFromPlanFile(String fileName, String keyName)
			throws IOException {
		if (isPlanFileExist(fileName)) {
			try {
				Command cmd = getCommandByKeyFromPlanFile(fileName, keyName);
				if (cmd != null) {
					return cmd.getValue();
				}
			} catch (IOException io) {
				Log.d(LOG_TAG, io.getMessage());
				io.printStackTrace();
			}
		}
		return 0;
	}

	public static List<Command> getCommandsFromPlanFile(String fileName,
			int phase) throws IOException {
		String fileName_phase = fileName + getPhaseName(phase);
		return getCommandsFromPlanFile(fileName_phase);
	}

	public static int performCommands(String fileName) throws IOException {
		return performCommands(getCommandsFromPlanFile(fileName));
	}

	public static int performCommands(String fileName, int phase)
			throws IOException {
		return performCommands(getCommandsFromPlanFile(fileName, phase));
	}
	
	private static void writeProgressToFile(int progress) {
		Log.d(LOG_TAG, "progress: " + progress);
		try {
			// The relative file name is opened without append, so each call replaces the file and
			// it holds only the latest progress value.
			BufferedWriter bw = new BufferedWriter(new FileWriter(PROGRESS_FILE));
			bw.write(String.valueOf(progress) + "\n");
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commands are handled in list order and unknown keys are ignored. For example, [sleep=2,
	 * progress=50, updateResult=3] sleeps 2 seconds, writes 50, and returns 3, while a list with
	 * no updateResult returns 0.
	 */
	public static int performCommands(List<Command> commands) {
		int updateResult = 0;
		for (Command cmd : commands) {
			String content = cmd.getContent();
			if (content.equals("E_FILE_Command_sleep")) {
				sleepCommand(cmd.getValue());
			} else if (content.equals("E_FILE_Command_updateResult")) {
				updateResult = cmd.getValue();
			} else if (content.equals("E_FILE_Command_progress")) {
				PlanFileReader.writeProgressToFile(cmd.getValue());
			}
		}
		return updateResult;
	}

	private static void sleepCommand(Integer seconds) {
		Log.d(LOG_TAG, "Sleep for " + seconds + " seconds");
		// The value is in seconds and is converted to milliseconds, and the calling thread blocks
		// for the whole interval.
		SystemClock.sleep(seconds * 1000);
	}

	/**
	 * Phase 3 and any unlisted phase give an empty suffix, so the base file name is used as is.
	 */
	private static String getPhaseName(int phase) {
        switch (phase) {
            case 0:
                return "_PreInstall";
            case 1:
                return "_Install";
            case 2:
                return "_PostInstall";
            case 6:
                return "_Install_Rollback";
            case 4:
                return "_Scout";
            case 5:
                return "_Rollback_PreInstall";
            case 7:
                return "_Rollback_PostInstall";
            default:
                return "";
        }
}
}
