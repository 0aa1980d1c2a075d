/*
 * Turns internal broadcasts into either events for ClientService or direct device actions. The
 * broadcasts cover push notifications, WAP messages, lock, unlock, stopping the ring, and
 * primary-user state changes. getMultiUserBroadcastFilter lists the actions that onReceive
 * dispatches on, and each matching branch returns once it has handled its action. The two
 * user-state branches depend on the ClientService handle given through setCSHandle, and do nothing
 * while that handle is null.
 */
package com.renbevex.client;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.app.SmmClient;
import com.renbevex.app.SmmReceive;
import com.renbevex.client.descmo.RingOperationHandler;
import com.renbevex.swm_common.MultiUserUtils;

public class MultiUserBroadcastReceiver extends SmmReceive {

   /**
    * Stays null until setCSHandle is called, and while it is null both user-state branches in
    * onReceive skip all of their work.
    */
   private ClientService csHandle = null;

   public void setCSHandle (ClientService handle) {
        csHandle = handle;
   }

  /**
  * method to get all the intent filters for Multi user that this
   * receiver is interested in
   *
   * @return IntentFilter.
   */
  public static IntentFilter getMultiUserBroadcastFilter() {
    // These eight actions are the same ones onReceive tests for, so an action added here without a
    // matching branch is received and then silently falls through every check.
    IntentFilter filter = new IntentFilter();
	filter.addAction("com.renbevex.swmc.baidu");
	filter.addAction("com.renbevex.swmc.fcm");
    filter.addAction("com.renbevex.swmc.wap");
	filter.addAction("com.renbevex.swmc.lock");
	filter.addAction("com.renbevex.swmc.unlock");
	filter.addAction("com.renbevex.swmc.ring");
	filter.addAction("com.renbevex.swmc.current_user_is_not_primary_user");
	filter.addAction("com.renbevex.swmc.current_user_is_primary_user"); 
	return filter;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();          

	  if ("com.renbevex.swmc.fcm".equals(action) 
			  || "com.renbevex.swmc.baidu".equals(action))	{

		  Log.d(LOG_TAG, "Recevie: MULTI_USER_BROADCAST_FCM/MULTI_USER_BROADCAST_BAIDU");
	   	  // A missing extra yields 0, which is forwarded unchanged as the cancel type.
	   	  int value = intent.getIntExtra("DMA_VAR_CANCEL_TYPE", 0);  

		  Event event = new Event("D2B_NET_NOTIFICATION");
	      event.addVar (new EventVar("DMA_VAR_CANCEL_TYPE", value));
	      sendEvent(context, ClientService.class, event);
		  return;
	  }

	  if ("com.renbevex.swmc.wap".equals(action))	{

		  Log.d(LOG_TAG, "Recevie: MULTI_USER_BROADCAST_WAP");
	   	  // A missing extra yields null, which is still wrapped and sent as the NIA message.
	   	  String value = intent.getStringExtra("DMA_VAR_NIA_MSG");  

		  Event event = new Event("D2B_NET_NIA");
	      event.addVar (new EventVar("DMA_VAR_NIA_MSG", value)); 
	      sendEvent(context, ClientService.class, event);
		  return;
	  }

	   if ("com.renbevex.swmc.lock".equals(action))	{
		   Log.d(LOG_TAG, "Recevie: MULTI_USER_BROADCAST_LOCK");
		   String password = intent.getStringExtra("password");
		   // Without a password extra the broadcast is only logged and no lock is applied.
		   if (password != null) { // lock
               DevicePolicyManager dpm = (DevicePolicyManager)
                       context.getSystemService(Context.DEVICE_POLICY_SERVICE);
               dpm.resetPassword(password, 0);
           }
		  return;
	   }

	   if ("com.renbevex.swmc.unlock".equals(action))	{
		   Log.d(LOG_TAG, "Recevie: MULTI_USER_BROADCAST_UNLOCK");
           DevicePolicyManager dpm = (DevicePolicyManager)
                   context.getSystemService(Context.DEVICE_POLICY_SERVICE);
           dpm.resetPassword("", 0);
		   return;
	   }

	   if ("com.renbevex.swmc.ring".equals(action)) {
           Log.d(LOG_TAG, "Recevie: MULTI_USER_BROADCAST_RING");
           RingOperationHandler.stopRing();
           return;
       }
       
	   if ("com.renbevex.swmc.current_user_is_not_primary_user".equals(action)) {
           Log.d(LOG_TAG, "Recevie: MULTI_USER_CURRENT_USER_IS_NO_PRIMARY");
           // Both conditions are required: isPrimaryUser must hold for this context and the
           // service handle must be set, otherwise the broadcast is only logged.
           if (MultiUserUtils.isPrimaryUser(context) && csHandle!=null) {
               Log.d(LOG_TAG, "Recevie: This is not the primary user");
               
               // The background flag is set first, and the existing handler set is unregistered
               // before the no-UI set is registered, so the two sets are never registered
               // together.
               csHandle.setPrimaryUserInBackgroud(1, true);
               //Switch to FOTA scenario with no UI
               csHandle.unregisterDescmoHanlders();
               csHandle.registerDescmoHanldersNoUI();
           }
           return;
       }
       
	   if ("com.renbevex.swmc.current_user_is_primary_user".equals(action)) {
           Log.d(LOG_TAG, "Recevie: MULTI_USER_CURRENT_USER_IS_PRIMARY");
	       if (MultiUserUtils.isPrimaryUser(context) && csHandle!=null) {
	           Log.d(LOG_TAG, "Recevie: This is the primary user");
			   //change to FOTA scenario with UI
                       csHandle.simulateHomeKeyEvent();
                       csHandle.setPrimaryUserInBackgroud(1, false);
		       csHandle.unregisterDescmoHanlders();
			   csHandle.registerDescmoHanldersWithUI();
			   Log.d(LOG_TAG, "Send Event D2B_CLIENT_CHANGE_TO_PRIMARY_USER");
			   SmmClient.sendEventToSmmService(context, ClientService.class, 
			       new Event("D2B_CLIENT_CHANGE_TO_PRIMARY_USER"));
           }
           return;
       }
  }
}
