/*
 * Reads and writes a device password policy through the DevicePolicyManager, exposed as a flat set
 * of string properties. get starts every key at an empty string, then overwrites each with a value
 * read for the admin component: on/off flags for quality and character rules, and plain numbers
 * for length, history and failed attempts, with expiration converted to days and lock timeout to
 * minutes. set does the reverse, turning flags into counts of 1 or 0, treating missing numbers as
 * 0, clamping the minimum length and writing the system screen-off timeout next to the lock
 * timeout. Both report FAILED when a SecurityException is raised and SUCCESS otherwise.
 */
package com.renbevex.swm_common.descmo.handlers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.renbevex.swm_common.descmo.DescmoHandler;
import com.renbevex.swm_common.descmo.DescmoProfileHandlerGeneric;
import com.renbevex.swm_common.descmo.Properties;
import com.renbevex.swm_common.descmo.ResultProperties;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class SetPasswordPolicyHandler extends DescmoProfileHandlerGeneric {
	public final static String FEATURE_NAME = "Password";
	private static final String STATUS_PROP_NAME = "status";
	private static final String AT_LEAST_ONE_ALPHA_PROP_NAME = "AtLeastOneAlphChar";
	private static final String AT_LEAST_ONE_NUMBER_PROP_NAME = "AtLeastOneNumber";
	private static final String AT_LEAST_ONE_SPECIAL_PROP_NAME = "AtLeastOneSpecialChar";
	private static final String MIN_LENGTH_PROP_NAME = "MinNumberOfChar";
	private static final String EXPIRATION_DAYS_PROP_NAME = "DayBetweenChange";
	private static final String PASSWORD_HISTORY_PROP_NAME = "PasswordHist";
	private static final String MAX_INACTIVITY_TIME_TO_LOCK_PROP_NAME = "AutoLock";
	private static final String MAX_FAILED_ATTEMPTS_PROP_NAME = "MaxFailedAttempt";
	/**
	 * 120000 ms is two minutes; set writes it as the screen-off timeout when no lock timeout is
	 * requested.
	 */
	private static final long DEFAULT_SCREEN_OFF_TIMEOUT_MS = 120000L;

	public SetPasswordPolicyHandler(Context context) {
		super(context);
	}

	@Override
	public ResultProperties get(String subtree, String name, Properties props) {
		Log.d(LOG_TAG, "+GetPasswordPolicy");
		Properties data = new Properties();
		// Each key starts as an empty string, and the reads below overwrite them one at a time in
		// this order.
		data.put(STATUS_PROP_NAME, "");
		data.put(AT_LEAST_ONE_ALPHA_PROP_NAME, "");
		data.put(AT_LEAST_ONE_NUMBER_PROP_NAME, "");
		data.put(AT_LEAST_ONE_SPECIAL_PROP_NAME, "");
		data.put(MIN_LENGTH_PROP_NAME, "");
		data.put(EXPIRATION_DAYS_PROP_NAME, "");
		data.put(PASSWORD_HISTORY_PROP_NAME, "");
		data.put(MAX_INACTIVITY_TIME_TO_LOCK_PROP_NAME, "");
		data.put(MAX_FAILED_ATTEMPTS_PROP_NAME, "");

		ResultProperties.MapBuilder builder = ResultProperties.MapBuilder.getBuilder(data);

		try {

			int quality = mDpm.getPasswordQuality(mAdminName);
			Log.d(LOG_TAG, "pass quality = " + quality);
			// Only COMPLEX reads as "on" and any other quality reads as "off", matching set, which
			// writes only COMPLEX or UNSPECIFIED.
			if(quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
				builder.put(STATUS_PROP_NAME, "on");
			}
			else {
				builder.put(STATUS_PROP_NAME, "off");
			}

			int minLetters = mDpm.getPasswordMinimumLetters(mAdminName);
			Log.d(LOG_TAG, "minimum alphanumeric chars = " + minLetters);
			// A count becomes a flag: 0 is "off" and any positive count, e.g. 2, is "on", so a
			// later set writes it back as 1.
			builder.put(AT_LEAST_ONE_ALPHA_PROP_NAME, minLetters == 0 ? "off" : "on");

			int minNumeric = mDpm.getPasswordMinimumNumeric(mAdminName);
			Log.d(LOG_TAG, "minimum numeric = " + minNumeric);
			builder.put(AT_LEAST_ONE_NUMBER_PROP_NAME, minNumeric == 0 ? "off" : "on");

			int minSpecial = mDpm.getPasswordMinimumSymbols(mAdminName);
			Log.d(LOG_TAG, "minimum special symbols = " + minSpecial);
			builder.put(AT_LEAST_ONE_SPECIAL_PROP_NAME, minSpecial == 0 ? "off" : "on");

			int minLength = mDpm.getPasswordMinimumLength(mAdminName);
			Log.d(LOG_TAG, "minimum password length = " + minLength);
			builder.put(MIN_LENGTH_PROP_NAME, Integer.toString(minLength));

			long expirationDays = mDpm.getPasswordExpirationTimeout(mAdminName);
			// toDays truncates, so 129600000 ms (36 hours) reads as 1 day.
			expirationDays = TimeUnit.MILLISECONDS.toDays(expirationDays);
			Log.d(LOG_TAG, "expiration timeouts in days = " + expirationDays);
			builder.put(EXPIRATION_DAYS_PROP_NAME, Long.toString(expirationDays));

			int passwordHistoryLength = mDpm.getPasswordHistoryLength(mAdminName);
			Log.d(LOG_TAG, "history length = " + passwordHistoryLength);
			builder.put(PASSWORD_HISTORY_PROP_NAME, Integer.toString(passwordHistoryLength));

			long maxInactivityTime = mDpm.getMaximumTimeToLock(mAdminName);
			// toMinutes truncates, so 90000 ms reads as 1 minute.
			maxInactivityTime = TimeUnit.MILLISECONDS.toMinutes(maxInactivityTime);
			Log.d(LOG_TAG, "max time to lock in minutes = " + maxInactivityTime);
			builder.put(MAX_INACTIVITY_TIME_TO_LOCK_PROP_NAME, Long.toString(maxInactivityTime));

			int maxFailedAttempts = mDpm.getMaximumFailedPasswordsForWipe(mAdminName);
			Log.d(LOG_TAG, "max failed attempts to unlock device = " + maxFailedAttempts);
			builder.put(MAX_FAILED_ATTEMPTS_PROP_NAME, Integer.toString(maxFailedAttempts));

			// Reached only when every read above succeeded.
			builder.setResult(DescmoHandler.DescmoResult.SUCCESS);
		}
		catch (SecurityException e) {
			Log.d(LOG_TAG,"Security exception raised",e);
			builder.setResult(DescmoHandler.DescmoResult.FAILED);
		}

		return builder.build();
	}

	@Override
	public DescmoHandler.DescmoResult set(String subtree, String name, Properties props) {
		// Stays FAILED unless every write succeeds; a SecurityException partway leaves the earlier
		// writes applied.
		DescmoHandler.DescmoResult result = DescmoHandler.DescmoResult.FAILED;
		try {
			Log.d(LOG_TAG, "+SetPasswordPolicy");
			// An absent flag defaults to false, so a missing key turns its rule off rather than
			// leaving it unchanged.
			boolean status = props.getBoolean(STATUS_PROP_NAME, false);
			Log.d(LOG_TAG, "password policy enabled = " + status);

			// Status on selects COMPLEX, the quality that the letter, number and symbol counts
			// below constrain.
			int quality = (status ? DevicePolicyManager.PASSWORD_QUALITY_COMPLEX : DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			mDpm.setPasswordQuality(mAdminName, quality);

			boolean reqAtLeastOneLetter = props.getBoolean(AT_LEAST_ONE_ALPHA_PROP_NAME,false);
			int minLetters = ( reqAtLeastOneLetter ? 1 : 0 );
			Log.d(LOG_TAG, "minimum alphanumeric chars = " + minLetters);
			mDpm.setPasswordMinimumLetters(mAdminName, minLetters);

			boolean reqAtLeastOneNumber = props.getBoolean(AT_LEAST_ONE_NUMBER_PROP_NAME,false);
			int minNumeric = (reqAtLeastOneNumber ? 1 : 0);
			Log.d(LOG_TAG, "minimum numeric = " + minNumeric);
			mDpm.setPasswordMinimumNumeric(mAdminName, minNumeric);

			boolean reqAtLeastOneSpecial = props.getBoolean(AT_LEAST_ONE_SPECIAL_PROP_NAME,false);
			int minSpecial =  reqAtLeastOneSpecial ? 1 : 0;
			Log.d(LOG_TAG, "minimum special symbols = " + minSpecial);
			mDpm.setPasswordMinimumSymbols(mAdminName, minSpecial);

			int minLength;
			// -1 marks an absent numeric key; an explicit -1 is handled the same way.
			int notSent = -1;
			minLength = props.getInt(MIN_LENGTH_PROP_NAME,notSent);

			if(minLength == notSent) {
				Log.d(LOG_TAG, "minimum password length = "+ 0);
				mDpm.setPasswordMinimumLength(mAdminName, 0);
			}
			else {
				// Values above the COMPLEX maximum are lowered to it and 1 or 2 are raised to 3,
				// so a sent 2 is stored as 3, while 0 is stored unchanged.
				int maximumAllowedLength = mDpm.getPasswordMaximumLength(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
				if (minLength > maximumAllowedLength){
					minLength = maximumAllowedLength;
				}
				else if (minLength > 0 && minLength < 3) {
					minLength = 3;
				}
				Log.d(LOG_TAG, "minimum password length = " + minLength);
				mDpm.setPasswordMinimumLength(mAdminName, minLength);
			}

			int expirationDays = props.getInt(EXPIRATION_DAYS_PROP_NAME,notSent);
			if(expirationDays == notSent) {
				expirationDays = 0;
			}
			Log.d(LOG_TAG, "expiration timeouts in days = " + expirationDays);
			// Days go to milliseconds: 30 becomes 2592000000 ms, and 0 sets no expiration.
			mDpm.setPasswordExpirationTimeout(mAdminName, TimeUnit.DAYS.toMillis(expirationDays));

			int passwordHistoryLength =  props.getInt(PASSWORD_HISTORY_PROP_NAME,notSent);
			if(passwordHistoryLength == notSent) {
				passwordHistoryLength = 0;
			}
			Log.d(LOG_TAG, "history length = " + passwordHistoryLength);
			mDpm.setPasswordHistoryLength(mAdminName, passwordHistoryLength);

			int maxTimeToLockInMinutes = props.getInt(MAX_INACTIVITY_TIME_TO_LOCK_PROP_NAME,notSent);
			// Absent and 0 both take the else branch; otherwise minutes go to milliseconds, e.g. 5
			// becomes 300000 ms, and that same value is used for both timeouts.
			if(maxTimeToLockInMinutes != notSent && maxTimeToLockInMinutes != 0) {
				Log.d(LOG_TAG, "max time to lock in minutes = " + maxTimeToLockInMinutes);
				long maxTimeToLockInMilliseconds = TimeUnit.MINUTES.toMillis(maxTimeToLockInMinutes);
				mDpm.setMaximumTimeToLock(mAdminName, maxTimeToLockInMilliseconds);
				// Keep the screen timeout in line with the lock timeout
				Settings.System.putLong(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, maxTimeToLockInMilliseconds);
			}
			else {
				Log.d(LOG_TAG, "max time to lock in minutes = " + 0);
				// 0 removes this admin's time-to-lock limit.
				mDpm.setMaximumTimeToLock(mAdminName, 0);
				// No lock timeout requested (absent or 0), fall back to the default screen timeout
				Settings.System.putLong(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIMEOUT_MS);
			}

			int maxFailedAttemptsToWipe = props.getInt(MAX_FAILED_ATTEMPTS_PROP_NAME,notSent);
			// An absent value becomes 0, which turns off wiping after failed attempts.
			if(maxFailedAttemptsToWipe == notSent) {
				maxFailedAttemptsToWipe = 0;
			}
			Log.d(LOG_TAG, "max failed attempts to unlock device = " + maxFailedAttemptsToWipe);
			mDpm.setMaximumFailedPasswordsForWipe(mAdminName, maxFailedAttemptsToWipe);

			result = DescmoHandler.DescmoResult.SUCCESS;
		}
		catch (SecurityException e) {
			Log.d(LOG_TAG,"Security exception raised",e);
		}
		return result;
	}
}
