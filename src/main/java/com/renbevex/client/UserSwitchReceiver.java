/*
 * When a user comes to the foreground, it logs that user's handle and tells the app whether it is
 * now running as the primary user. The check asks MultiUserUtils about the receiving context, not
 * about the logged handle. Either result goes out as a broadcast with its own action to the main
 * user handle. Only receivers holding the multi-user permission get it. Intents with any other
 * action are ignored.
 */
package com.renbevex.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.renbevex.swm_common.MultiUserUtils;

public class UserSwitchReceiver extends BroadcastReceiver {
    private static final String TAG="UserSwitchReceiver";  

    @Override  
    public void onReceive(Context context, Intent intent) {  
        Log.d(TAG, "onRecevie");
        if (Intent.ACTION_USER_FOREGROUND.equals(intent.getAction()))
        {
            int whichUser = intent.getExtras().getInt("android.intent.extra.user_handle");
            Log.d(TAG, "user = " + whichUser);  
            if (MultiUserUtils.isPrimaryUser(context)) {
                Intent userSwitchIntent = new Intent();
                userSwitchIntent.setAction(
                        "com.renbevex.swmc.current_user_is_primary_user");
                // From Android O on, implicit broadcasts are restricted, so the intent is bound to
                // this package: it reaches the receiver ClientService registers at run time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    userSwitchIntent.setPackage(context.getPackageName());
                }
                // Sending to the main user handle and requiring the permission limits delivery to
                // permitted receivers running as the main user.
                context.sendBroadcastAsUser(userSwitchIntent,
                        MultiUserUtils.getMainUserHandle(),
                        "com.renbevex.permission.RECEIVE_MULTIUSER_INTENT");
            } else {
                // This branch mirrors the primary-user branch and differs only in the action
                // string.
                Intent userSwitchIntent = new Intent();
                userSwitchIntent.setAction(
                        "com.renbevex.swmc.current_user_is_not_primary_user");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    userSwitchIntent.setPackage(context.getPackageName());
                }
                context.sendBroadcastAsUser(userSwitchIntent, 
                        MultiUserUtils.getMainUserHandle(),
                        "com.renbevex.permission.RECEIVE_MULTIUSER_INTENT");
            }
        }
    }  
}
