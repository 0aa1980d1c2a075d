package com.renbevex.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Tracks a self-update across restarts by caching the running version name in a properties file
 * and comparing it on the next start.
 */
public class SelfUpdateHelper
{
	private static final String LOG_TAG = "SelfUpdateHelper";
	private String				m_selfUpdateStatusFilePath;
	private static final String SELF_UPDATE_STATUS_FOLDER_NAME = "self-update-cache";
	private static final String SELF_UPDATE_STATUS_FILE_NAME = "status";
	private static final String SELF_UPDATE_STATUS_VERSION_KEY = "version";
	public static final int		REPORT_RESULT_SUCCESS = 1;
	public static final int		REPORT_RESULT_FAILED = -1;
	public static final int		CONTINUE_UPDATE = 0;
	private static final String SELF_UPDATE_CONFIG_PATH_DEFAULT = "/data/data/com.renbevex.client/files";
	
	// Delay start time after setting the alarm
	private static final int SELF_UPDATE_DELAY_START_TIME = 30 * 1000;

	private Context		ctx;

	public SelfUpdateHelper(Context ctx_)
	{
		ctx = ctx_;
		m_selfUpdateStatusFilePath = SELF_UPDATE_CONFIG_PATH_DEFAULT +
								File.separator + SELF_UPDATE_STATUS_FOLDER_NAME;
	}

	/**
	 * @return REPORT_RESULT_SUCCESS if self-update succeeded, REPORT_RESULT_FAILED if failed
	 * or CONTINUE_UPDATE if the app was just started, and its the first time or it is between successful reboots.
	 */
	public int handleSelfUpdate()
	{
		int resultVal = CONTINUE_UPDATE;

		try
		{
			// Load the cached version.
			String cachedVersion = getSelfUpdateCacheVersion();

			// Check if the app was started because of self update, or is it between successful reboots. Check if self version name
			// is the same as cached version name. If not, then the self update is successful.
			if (cachedVersion == null)
			{
				String selfVersionName = getSelfVersionName();
				if (selfVersionName == null)
				{
					resultVal = REPORT_RESULT_FAILED;
					Log.d(LOG_TAG, "get self version name exception, report self update failed");
				}
				else
				{
					setSelfUpdateCacheVersion(selfVersionName);

					Log.d(LOG_TAG, "first time self update");
					resultVal = CONTINUE_UPDATE;
				}
			}
			else if (cachedVersion.isEmpty())
			{
				Log.e(LOG_TAG, "cached version is empty, report self update failed");
				resultVal = REPORT_RESULT_FAILED;
			}
			else
			{
				// if cached version exists, it means after self update
				Log.d(LOG_TAG, "app started again for self update");
				boolean isSelfUpdateSuccess = isSelfUpdateSuccess();
				// The cache folder is removed before reporting either way, so the next start
				// without a cached version begins a fresh cycle.
				deleteSelfUpdateCacheFolder();
				if (isSelfUpdateSuccess)
				{
					Log.d(LOG_TAG, "self update success");
					resultVal = REPORT_RESULT_SUCCESS;
				}
				else
				{
					Log.d(LOG_TAG, "self update failed");
					resultVal = REPORT_RESULT_FAILED;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG, "anyway once exception occurs, send failed report");
			resultVal = REPORT_RESULT_FAILED;
			// Clearing the cache on any exception keeps a bad status file from failing every later
			// start.
			deleteSelfUpdateCacheFolder();
		}
		
		return resultVal;
	}
	
	/**
	 * @return true if the alarm was set, false otherwise.
	 */
	public boolean setAlarmForSelfStart()
	{
		boolean isAlarmSet = false;
		
		Log.d(LOG_TAG, "setAlarmForSelfStart begin");
		
		try
		{
			Intent intent = new Intent(ctx, SelfStartReceiver.class);
			// Lets the broadcast reach the receiver even when the package is in the stopped state.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setAction(SelfStartReceiver.ACTION_SELF_START);
			PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// Schedule a broadcast to SelfStartReceiver after the delay.
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first replaces any pending alarm for the same PendingIntent, so repeated
			// calls leave only one broadcast scheduled.
			alarmManager.cancel(pIntent);
			// Elapsed-realtime wakeup fires 30 000 ms after the call even if the device sleeps,
			// and is unaffected by wall-clock changes.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + SELF_UPDATE_DELAY_START_TIME,
		              pIntent);
			isAlarmSet = true;
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "setAlarmForSelfStart exception");
			e.printStackTrace();
		}
		
		Log.d(LOG_TAG, "setAlarmForSelfStart end");
		
		return isAlarmSet;
	}

	/**
	 * @return true if the update is for this package.
	 */
	public boolean isSelfUpdate(String filename)
	{
		// Returns false when the archive cannot be parsed, since the package name is then null.
		String packageName = getPackageName(filename);
		
		if (packageName != null)
		{
			return packageName.equals(ctx.getPackageName());
		}
		
		return false;
	}
	
	/**
	 * @return true if self update succeed. Returns false if failed or if the versions can't be determined.
	 */
	private boolean isSelfUpdateSuccess()
	{
		boolean result = false;
		
		String packageVersion = getSelfVersionName();
		String cachedVersion = null;
		
		try
		{
			cachedVersion = getSelfUpdateCacheVersion();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "isSelfUpdateSuccess, exception to get cached version");
			e.printStackTrace();
		}

		// Compare between the versions. If they are equal or can't be determined, then the update failed.
		if (packageVersion != null && cachedVersion != null && !packageVersion.equals(cachedVersion))
		{
			result = true;
			Log.d(LOG_TAG, "isSelfUpdateSuccess return true");
		}
		
		return result;
	}

	private String getSelfVersionName()
	{
		String selfVersionName = null;
		
		try
		{
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			if (packageInfo != null)
			{
				// May still be null if the package declares no version name, which callers treat
				// as failure.
				selfVersionName = packageInfo.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, "can not get self version name");
			e.printStackTrace();
		}

		return selfVersionName;
	}
	
	private String getPackageName(String packageFileName)
	{
		String packageName = null;
		
		PackageManager pm = ctx.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(packageFileName, PackageManager.GET_ACTIVITIES);
		if (packageInfo != null)
		{
			ApplicationInfo aInfo = packageInfo.applicationInfo;
			if (aInfo != null)
			{
				packageName = aInfo.packageName;
				Log.d(LOG_TAG, "get package name: " + packageName);
			}
			else
			{
				Log.e(LOG_TAG, "can not get application info");
			}
		}
		else
		{
			Log.e(LOG_TAG, "can not get package info");
		}
		
		return packageName;
	}

	/**
	 * Store the version for self update in a file on the disk
	 * 
	 * @param ver the version name to store
	 * @throws IOException
	 */
	private void setSelfUpdateCacheVersion(String ver) throws IOException
	{
		File statusFolder = new File(m_selfUpdateStatusFilePath);
		if (statusFolder.exists() == false)
		{
			statusFolder.mkdirs();
			Log.d(LOG_TAG, "self update status folder is created.");
		}
		Properties properties = new Properties();
		properties.setProperty(SELF_UPDATE_STATUS_VERSION_KEY, ver);

		// Overwrites any earlier status file; the stream is not closed if store throws.
		FileOutputStream output = new FileOutputStream(new File(m_selfUpdateStatusFilePath, SELF_UPDATE_STATUS_FILE_NAME));
		properties.store(output, null);
		output.close();
	}

	private String getSelfUpdateCacheVersion() throws IOException
	{
		File statusFile = new File(m_selfUpdateStatusFilePath, SELF_UPDATE_STATUS_FILE_NAME);
		// Returning null here, rather than empty, is what handleSelfUpdate reads as the first run.
		if (statusFile.exists() == false)
		{
			Log.d(LOG_TAG, "status file not exists to read");
			return null;
		}
		FileInputStream input = new FileInputStream(new File(m_selfUpdateStatusFilePath, SELF_UPDATE_STATUS_FILE_NAME));
		Properties prop = new Properties();
		try
		{
			prop.load(input);
		}
		finally
		{
			input.close();
		}
		// Null when the file exists but lacks the version key, which is handled like a missing
		// file.
		String result = prop.getProperty(SELF_UPDATE_STATUS_VERSION_KEY);
		Log.d(LOG_TAG, "got version: " + result);
		return result;
	}
	
	public void deleteSelfUpdateCacheFolder()
	{
		File statusFolder = new File(m_selfUpdateStatusFilePath);
		if (statusFolder.exists() == false)
		{
			Log.d(LOG_TAG, "status file not exists to delete");
			return;
		}
		deleteDirectory(statusFolder);
	}

	/**
	 * Only the folder's contents are deleted; the folder itself stays. listFiles returns null if
	 * the path is not a readable directory.
	 */
	private void deleteDirectory(File dir)
	{
		// delete the contents of this directory recursively; the directory itself is kept
		File[] files = dir.listFiles();
		for (File file : files)
		{
			if (file.isDirectory())
			{
				deleteDirectory(file);
			}
			// Subdirectories are emptied first because File.delete fails on a non-empty directory.
			file.delete();
		}
	}

}
