/*
 * Handles PackageInstaller status broadcasts. A pending-user-action status launches the
 * confirmation screen. Any other outcome becomes an install-result event sent to ClientService,
 * carrying STATUS_SUCCESS, 513 for failure, or -1 when no intent arrives.
 */
package com.renbevex.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmReceive;

public class ApkinstallReceiver extends SmmReceive {
    private final static String INSTALL_RESULT_EVENT = "D2B_SCOMO_INSTALL_COMP_RESULT";
    private final static String INSTALL_RESULT_VAR = "DMA_VAR_SCOMO_INSTALL_COMP_RESULT";
    
    @Override
    public void onReceive(Context context, Intent intent){
        // 513 is the generic failure code reported for any unsuccessful installation
        int result = 513;
        if(intent != null){
            // A missing status extra also counts as failure, since 513 matches neither status
            // compared below.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 513);
            String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Log.i(LOG_TAG, "onReceive calling for user action");
                Intent extraIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (extraIntent == null) {
                    Log.w(LOG_TAG, "onReceive user action intent missing");
                    return;
                }
                Intent userIntent = new Intent(extraIntent);
                // The copy drops every URI grant flag, so launching it cannot pass read or write
                // access to URIs onward.
                userIntent.setFlags(userIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (!isSystemActivity(context, userIntent)) {
                    Log.w(LOG_TAG, "onReceive user action intent does not resolve to a system activity");
                    return;
                }
                // Starting an activity from a receiver's context requires a new task.
                userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(userIntent);
                // Returning here, as in both early exits above, sends no result event for this
                // broadcast.
                return;

            } else if (status != PackageInstaller.STATUS_SUCCESS) {
                Log.d(LOG_TAG, "Failed to install apk: PackageInstaller result " + status +" msg = " + msg);
            } else {
                Log.i(LOG_TAG, "onReceive installation succeeded");
                result = PackageInstaller.STATUS_SUCCESS;
            }
        } else {
            result = -1;
        }
        sendEvent(context, ClientService.class,
                        new Event(INSTALL_RESULT_EVENT).addVar(new EventVar(INSTALL_RESULT_VAR, result)));
        Log.i(LOG_TAG, "onReceive ApkinstallReceiver sending install result: " + result);
    }

    /**
     * Resolves the intent to its default activity and returns true only when that activity's app
     * carries the system flag. Any null link in the chain yields false.
     */
    private static boolean isSystemActivity(Context context, Intent target) {
        ResolveInfo info = context.getPackageManager().resolveActivity(target, 0);
        return info != null && info.activityInfo != null
                && info.activityInfo.applicationInfo != null
                && (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
