/*
 * Static helpers check runtime permissions and show a rationale dialog, and the activity itself
 * closes as soon as a permission request result arrives.
 */
package com.renbevex.swm_common.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renbevex.app.DilActivity;
import com.renbevex.app.Event;

public class PermissionHandler extends DilActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String                 LOG = "PermissionHandler";

    public static boolean hasPermission(String permission, Context context)
    {
        // checkSelfPermission compares against PERMISSION_GRANTED, so any denied state returns
        // false.
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG,"Dont have the permission: " + permission);
            return false;
        }
        Log.d(LOG,"hasPermission for: " + permission);
        return true;
    }

    public static boolean hasPermissions(String[] permissions, Context context)
    {
        // Stops at the first permission not granted; an empty array returns true.
        for(int ix = 0; ix< permissions.length; ix++){
            Log.d(LOG,"hasPermissions, checking the permission: " + permissions[ix]);
            if (context.checkSelfPermission(permissions[ix]) != PackageManager.PERMISSION_GRANTED){
                Log.d(LOG,"hasPermissions, dont have the permission: " + permissions[ix]);
                return false;
            }
        }
        Log.d(LOG,"hasPermissions, has all permissions");
        return true;
    }

    public static boolean ShouldShowRational(Activity activity, String permission)
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {
            Log.d(LOG,"Should show rational for permission: " + permission);
            return true;
        }
        Log.d(LOG,"Should not show rational for permission: " + permission);
        return false;
    }

    public static boolean ShouldHandlePermissions()
    {
        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1 (22).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        Log.d(LOG,"+onRequestPermissionsResult");
        // The grant results are not read here; the activity simply closes.
        finish();
    }

    public static void displayRationalMessage(String msg, DialogInterface.OnClickListener listener, Activity activity)
    {
        // Being non-cancelable, the dialog closes only through OK, which calls the given listener.
        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage(msg)
            .setPositiveButton("OK", listener)
            .create().show();
    }

    @Override
    protected void setActiveView(boolean isActive, Event event)
    {
    }
}
