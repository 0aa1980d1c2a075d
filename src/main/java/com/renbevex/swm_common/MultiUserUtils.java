/*
 * Provides static helpers for telling which Android user the process runs as and for addressing
 * users: a primary-user check through UserManager serial numbers, reflective reads of hidden
 * UserHandle constants, and a fixed receiver ComponentName. The string constants are only declared
 * here and no method in this class reads them. No method keeps state, so calls may come in any
 * order.
 */
package com.renbevex.swm_common;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import java.lang.reflect.Field;

public class MultiUserUtils {
	private static final String LOG_TAG = "MultiUserUtils";

	public static final String MULTI_USER_CURRENT_USER_IS_PRIMARY = "com.renbevex.swmc.current_user_is_primary_user";
	public static final String MULTI_USER_CURRENT_USER_IS_NO_PRIMARY = "com.renbevex.swmc.current_user_is_not_primary_user";
	public static final String MULTI_USER_PERMISSION = "com.renbevex.permission.RECEIVE_MULTIUSER_INTENT";


	public static final String MULTI_USER_BROADCAST_FCM = "com.renbevex.swmc.fcm";
	public static final String MULTI_USER_BROADCAST_BAIDU = "com.renbevex.swmc.baidu";
	public static final String MULTI_USER_BROADCAST_WAP = "com.renbevex.swmc.wap";
	public static final String MULTI_USER_BROADCAST_LOCK = "com.renbevex.swmc.lock";
	public static final String MULTI_USER_BROADCAST_UNLOCK = "com.renbevex.swmc.unlock";
	public static final String MULTI_USER_BROADCAST_RING = "com.renbevex.swmc.ring";

	public static boolean isPrimaryUser(Context context) {
		UserHandle userHandle = android.os.Process.myUserHandle();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // If USER_SERVICE gives no UserManager, the method falls back to true, so an unknown state
        // counts as the primary user.
        if (userManager != null) {
            // the primary user has serial number 0
            return userManager.getSerialNumberForUser(userHandle) == 0;
        } else {
            return true;
        }
	}

	// The UserHandle constants below are hidden, so they are read by reflection
	public static UserHandle getMainUserHandle() {
		UserHandle handle = android.os.Process.myUserHandle();
		UserHandle main = null;
		try {
			Class<?> cls = Class.forName(handle.getClass().getName());
			Field fld = cls.getDeclaredField("OWNER");
			fld.setAccessible(true);
			// Field.get ignores its instance argument for a static field, so the handle only
			// serves to name the class whose field is read.
			main = (UserHandle) fld.get(handle);
		} catch (Exception ex) {
			// Any reflection failure, such as a missing field or refused access, is logged at
			// debug level and leaves main null, so callers must handle a null result.
			Log.d(LOG_TAG, Log.getStackTraceString(ex));
		}
		return main;
	}

	/**
	 * Repeats the lookup in getMainUserHandle for the CURRENT field and likewise returns null on
	 * failure.
	 */
	public static UserHandle getCurrentUserHandle() {
		UserHandle handle = android.os.Process.myUserHandle();
		UserHandle current = null;
		try {
			Class<?> cls = Class.forName(handle.getClass().getName());
			Field fld = cls.getDeclaredField("CURRENT");
			fld.setAccessible(true);
			current = (UserHandle) fld.get(handle);
		} catch (Exception ex) {
			Log.d(LOG_TAG, Log.getStackTraceString(ex));
		}
		return current;
	}

	/**
	 * Repeats the same lookup for the ALL field and likewise returns null on failure.
	 */
	public static UserHandle getAllUserHandle() {
		UserHandle handle = android.os.Process.myUserHandle();
		UserHandle all = null;
		try {
			Class<?> cls = Class.forName(handle.getClass().getName());
			Field fld = cls.getDeclaredField("ALL");
			fld.setAccessible(true);
			all = (UserHandle) fld.get(handle);
		} catch (Exception ex) {
			Log.d(LOG_TAG, Log.getStackTraceString(ex));
		}
		return all;
	}

	/**
	 * Always names the same fixed receiver class in the com.renbevex.client package, whatever the
	 * calling package.
	 */
	public static ComponentName getComponentName() {
		Log.d (LOG_TAG, "MultiUserUtils#getComponentName");
		return new ComponentName("com.renbevex.client",
				"com.renbevex.client.MultiUserBroadcastReceiver");
	}
}
