/*
 * Builds fake replies for the SMM service so DIL-SWMC integration can be exercised without an ECU.
 * A caller passes an event name to sendMockResponseToSmm. It picks the matching branch, builds an
 * Event with fixed EventVar values and sends it through SmmClient to ClientService. A few replies
 * take live or shared data: the VIN from SmartplayApplication, the device battery level from
 * getBatteryLevel, and this object's mutable serialNumber and hardwareNumber fields. Names that
 * match no branch are only logged, and nothing is sent for them.
 */
package com.dalrafen.infotainment.da.proxy.swmclient

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage
import com.renbevex.app.Event
import com.renbevex.app.EventVar
import com.renbevex.app.SmmClient
import com.renbevex.client.ClientService

/**
 * Declared as an object, so there is one process-wide instance and its var fields are shared by
 * every caller. A change to serialNumber or hardwareNumber shows up in every later ECU reply.
 */
object SwmcDilResponse : SwmcConstants {

    private const val LOG_TAG = "SwmcDilResponse::"
    /**
     * softwareVersion and softwareNumber are public vars with fixed defaults, and
     * sendMockResponseToSmm does not read them.
     */
    var softwareVersion="55T0.03.99"
    var softwareNumber="MSIL2907"
    /**
     * Sent as DMA_VAR_ECU_HW_SERIAL in both D2B_ECU_STARTED and D2B_SYNC_ECU_HW_RESPONSE, and read
     * at the moment each event is built.
     */
    var serialNumber="12341234"
    /**
     * Sent as DMA_VAR_ECU_HW_PART in the same two ECU replies. It starts with the same text as
     * softwareNumber, but the two are separate fields.
     */
    var hardwareNumber="MSIL2907"

    /**
     * Each call builds a fresh PrefsStorage for the given context. The lazy delegate sits on a
     * local val, and returning it runs the initializer at once, so nothing is cached between
     * calls.
     */
    private fun getPrefStorage(inContext: Context): PrefsStorage {
        val prefsStorage: PrefsStorage by lazy {
            PrefsStorage(inContext)
        }
        return prefsStorage
    }

    private fun getBatteryLevel(inContext: Context) : Int {
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver registers nothing. Android returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none, so no unregister call is
        // needed.
        val battery = inContext.registerReceiver(null, batteryFilter)
        battery?.let {
            // Missing extras fall back to level 0 and scale 100, which works out to 0 percent.
            val level = it.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Guards the division below, because integer division by a zero scale would throw
            // ArithmeticException.
            if (scale == 0)
                return 0  //Battery level not valid
            else {
                // Converts the reading to a percentage with truncating integer division: level 45
                // of scale 50 gives 4500/50 = 90, and level 1 of scale 3 gives 100/3 = 33.
                // Multiplying before dividing keeps the value that dividing first would lose (1/3
                // would give 0).
                val currentBatteryLevel = (100 * level) / scale
                Log.i(LOG_TAG, "${::getBatteryLevel.name}=>current Battery Level: $currentBatteryLevel")
                return currentBatteryLevel
            }
        }
        // Reached only when no sticky battery intent came back, so a caller cannot tell this case
        // apart from an empty battery.
        return 0  //At this point battery is not valid
    }

    /**
     * To test DIL-SWMC integration without ECU, sendMockResponseToSmm is used to get smm response without ecu
     */
    fun sendMockResponseToSmm(inContext: Context, inEventName: String, attrType: Int) {
        Log.i(LOG_TAG, "+${::sendMockResponseToSmm.name}=>inEventName = $inEventName")
        // Stays null when no branch matches, and the check at the end uses that to skip sending.
        var event: Event? = null
        // A compareTo result of 0 means an exact, case-sensitive match on the whole name. Branches
        // are tested top to bottom and the first match wins.
        if (inEventName.compareTo("D2B_SCOMO_NOTIFY_DL") == 0) {
            event = Event("D2B_SCOMO_NOTIFY_DL")
        }
        else if (inEventName.compareTo("D2B_DEV_ID_RESPONSE") == 0) {
            // The VIN is read from SmartplayApplication when the event is built, so the reply
            // carries whatever value it holds at that moment.
            var vin = SmartplayApplication.updateVIN
            Log.i(LOG_TAG,"Vin Number : $vin")
            event = Event("D2B_DEV_ID_RESPONSE").addVar(EventVar("DMA_VAR_DEV_ID", vin))
        }
        else if (inEventName.compareTo("D2B_HTTP_COMMAND_REQ") == 0) {
            // Describes a GET request with an empty URL and message. The three header slots hold
            // placeholder text, HEADERS_COUNT is 0 and IS_DIL is 1.
            event = Event("D2B_HTTP_COMMAND_REQ")
                .addVar(EventVar("HTTP_CMD", "GET"))
                .addVar(EventVar("URL", ""))
                .addVar(EventVar("MSG", ""))
                .addVar(EventVar("HEADER_NAME_1", "NO_NAME"))
                .addVar(EventVar("HEADER_VALUE_1", "NO_VAL"))
                .addVar(EventVar("HEADER_NAME_2", "NO_NAME"))
                .addVar(EventVar("HEADER_VALUE_2", "NO_VAL"))
                .addVar(EventVar("HEADER_NAME_3", "NO_NAME"))
                .addVar(EventVar("HEADER_VALUE_3", "NO_VAL"))
                .addVar(EventVar("INITIATOR_ID", "NO_VAL"))
                .addVar(EventVar("HEADERS_COUNT", 0))
                .addVar(EventVar("IS_DIL", 1))
        }
        else if (inEventName.compareTo("D2B_ECU_STARTED") == 0) {
            // The ECU ID and address are fixed strings, while the serial and part come from the
            // object's mutable fields.
            event = Event("D2B_ECU_STARTED")
                .addVar(EventVar("DMA_VAR_ECU_HW_ID", "2907"))
                .addVar(EventVar("DMA_VAR_ECU_HW_SERIAL", serialNumber))
                .addVar(EventVar("DMA_VAR_ECU_HW_PART", hardwareNumber))
                .addVar(EventVar("DMA_VAR_ECU_HW_ADDR", "2907"))
        }
        else if (inEventName.compareTo("D2B_SYNC_ECU_HW_RESPONSE") == 0) {
            // Carries the same four variables as D2B_ECU_STARTED, plus DMA_VAR_ECU_HAS_NEXT_HW
            // sent as the string "0".
            event = Event("D2B_SYNC_ECU_HW_RESPONSE")
                .addVar(EventVar("DMA_VAR_ECU_HW_ID", "2907"))
                .addVar(EventVar("DMA_VAR_ECU_HW_SERIAL", serialNumber))
                .addVar(EventVar("DMA_VAR_ECU_HW_PART", hardwareNumber))
                .addVar(EventVar("DMA_VAR_ECU_HW_ADDR", "2907"))
                .addVar(EventVar("DMA_VAR_ECU_HAS_NEXT_HW", "0"))
        }
        else if (inEventName.compareTo("D2B_GET_NEXT_COMP_RESPONSE") == 0) {
            // Uses the same component ID string and installer type 310 as the
            // D2B_GET_ATTR_RESPONSE branch, with DMA_VAR_DIL_HAS_NEXT set to 0.
            event = Event("D2B_GET_NEXT_COMP_RESPONSE")
                .addVar(EventVar("DMA_VAR_INSTALLER_TYPE", 310))
                .addVar(EventVar("DMA_VAR_SCOMO_DC_ID", "RB_AUTO;;2907;;MYTEST02"))
                .addVar(EventVar("DMA_VAR_DIL_HAS_NEXT", 0))
        }
        else if (inEventName.compareTo("D2B_GET_ATTR_RESPONSE") == 0) {
            // attrType is used only in this branch. A value of 2 yields "MYSOFTWARE", any other
            // value yields an empty string, and attrType itself is echoed back as
            // DMA_VAR_ATTR_TYPE.
            var attrData = ""
            if (attrType == 2)
                attrData = "MYSOFTWARE"
            event = Event("D2B_GET_ATTR_RESPONSE")
                .addVar(EventVar("DMA_VAR_ATTR_TYPE", attrType))
                .addVar(EventVar("DMA_VAR_SCOMO_DC_ID", "RB_AUTO;;2907;;MYTEST02"))
                .addVar(EventVar("DMA_VAR_INSTALLER_TYPE", 310))
                .addVar(EventVar("DMA_VAR_ATTR_DATA", attrData))
                .addVar(EventVar("DMA_VAR_IS_COMP_MISSING", 0))
        }
        else if (inEventName.compareTo("D2B_SCOMO_INSTALL_RESULT") == 0) {
            // Sends DMA_VAR_SCOMO_INSTALL_COMP_RESULT as 0, while the
            // D2B_SCOMO_INSTALL_COMP_RESULT branch sends the same variable as 1.
            event = Event("D2B_SCOMO_INSTALL_RESULT")
            .addVar(EventVar("DMA_VAR_SCOMO_INSTALL_COMP_RESULT", 0))
        }
        else if (inEventName.compareTo("D2B_SCOMO_ACCEPT") == 0) {
            event = Event("D2B_SCOMO_ACCEPT")
        }
        else if (inEventName.compareTo("D2B_SCOMO_RESUME") == 0) {
            event = Event("D2B_SCOMO_RESUME")
        }
        else if (inEventName.compareTo("D2B_SCOMO_PAUSE") == 0) {
            event = Event("D2B_SCOMO_PAUSE")
        }
        else if (inEventName.compareTo("D2B_SCOMO_CANCEL") == 0) {
            event = Event("D2B_SCOMO_CANCEL")
        }

        else if (inEventName.compareTo("D2B_BATTERY_LEVEL") == 0) {
            // Reports the real device battery percentage, or 0 when getBatteryLevel finds no valid
            // reading.
            var currentLevel = getBatteryLevel(inContext)
            event = Event("D2B_BATTERY_LEVEL").addVar(EventVar("DMA_VAR_BATTERY_LEVEL", currentLevel))
        }
        else if (inEventName.compareTo("D2B_SCOMO_POSTPONE") == 0) {
            event = Event("D2B_SCOMO_POSTPONE")
        }
        else if (inEventName.compareTo("D2B_AUTO_SELF_REG_INFO") == 0) {
            // Both the domain name and the PIN are fixed strings written into the event.
            event = Event("D2B_AUTO_SELF_REG_INFO")
                .addVar(EventVar("DMA_VAR_AUTO_SELF_REG_DOMAIN_NAME", "SERVICE"))
                .addVar(EventVar("DMA_VAR_AUTO_SELF_REG_DOMAIN_PIN", "192020"))
        }
        else if (inEventName.compareTo("D2B_DL_TIMESLOT_TIMEOUT") == 0) {
            event = Event("D2B_DL_TIMESLOT_TIMEOUT")
        }
        else if (inEventName.compareTo("D2B_LAWMO_LOCK_ENDED_FAILURE") == 0) {
          event = Event("D2B_LAWMO_LOCK_ENDED_FAILURE")
        }
        else if (inEventName.compareTo("D2B_LAWMO_LOCK_ENDED_SUCCESS") == 0){
          event = Event("D2B_LAWMO_LOCK_ENDED_SUCCESS")
        }
        else if (inEventName.compareTo("D2B_LAWMO_UNLOCK_ENDED_FAILURE") == 0){
          event = Event("D2B_LAWMO_UNLOCK_ENDED_FAILURE")
        }
        else if (inEventName.compareTo("D2B_LAWMO_UNLOCK_ENDED_SUCCESS") == 0){
          event = Event("D2B_LAWMO_UNLOCK_ENDED_SUCCESS")
        }
        else if (inEventName.compareTo("D2B_LAWMO_WIPE_AGENT_ENDED_FAILURE") == 0){
          event = Event("D2B_LAWMO_WIPE_AGENT_ENDED_FAILURE")
        }
        else if (inEventName.compareTo("D2B_SESS_INITIATOR_USER_SCOMO") == 0){
          event = Event("D2B_SESS_INITIATOR_USER_SCOMO")
        }
        else if (inEventName.compareTo("D2B_CLIENT_STARTED") == 0){
            event = Event("D2B_CLIENT_STARTED")
        }
        else if (inEventName.compareTo("D2B_STS_MOBILE_DATA") == 0){
            // The status replies report mobile data as connected (1) here, Wi-Fi as connected (1)
            // and roaming as off (0) further down.
            event = Event("D2B_STS_MOBILE_DATA")
                .addVar(EventVar("DMA_VAR_STS_IS_MOBILE_DATA_CONNECTED", 1))
        }
        else if (inEventName.compareTo("D2B_STS_POWERED") == 0){
            event = Event("D2B_STS_POWERED")
        }
        else if (inEventName.compareTo("D2B_STS_ROAMING") == 0){
            event = Event("D2B_STS_ROAMING")
                .addVar(EventVar("DMA_VAR_STS_IS_ROAMING", 0))
        }
        else if (inEventName.compareTo("D2B_STS_VOICE_CALL_START") == 0){
            event = Event("D2B_STS_VOICE_CALL_START")
        }
        else if (inEventName.compareTo("D2B_STS_VOICE_CALL_STOP") == 0){
            event = Event("D2B_STS_VOICE_CALL_STOP")
        }
        else if (inEventName.compareTo("D2B_STS_WIFI") == 0){
            event = Event("D2B_STS_WIFI")
                        .addVar(EventVar("DMA_VAR_STS_IS_WIFI_CONNECTED", 1))

        }
        else if (inEventName.compareTo("DMA_MSG_TIMEOUT") == 0){
            event = Event("DMA_MSG_TIMEOUT")
        }
        else if (inEventName.compareTo("D2B_USER_ACCEPT") == 0){
            event = Event("D2B_USER_ACCEPT").addVar(EventVar("DMA_VAR_UI_ALERT_TEXT", "Alert text"))
        }
        else if (inEventName.compareTo("D2B_USER_CANCEL") == 0){
            event = Event("D2B_USER_CANCEL")
        }
        else if (inEventName.compareTo("D2B_SCOMO_DEVINIT_POLLING_ENABLE") == 0){
            event = Event("D2B_SCOMO_DEVINIT_POLLING_ENABLE")
        }
        else if (inEventName.compareTo("D2B_SCOMO_DEVINIT_POLLING_DISABLE") == 0){
            event = Event("D2B_SCOMO_DEVINIT_POLLING_DISABLE")
        }
        else if (inEventName.compareTo("D2B_SCOMO_DEVINIT_POLLING_CHANGE") == 0) {
            // Sends 99 as the new polling interval value.
            event = Event("D2B_SCOMO_DEVINIT_POLLING_CHANGE").addVar(EventVar("DMA_VAR_SCOMO_DEVINIT_NEW_POLLING_INTERVAL", 99))
        }
        else if (inEventName.compareTo("D2B_PRODUCT_TYPE") == 0) {
            event = Event("D2B_PRODUCT_TYPE").addVar(EventVar("DMA_VAR_PRODUCT_TYPE", 1))
        }
        else if(inEventName.compareTo("D2B_SCOMO_VERIFICATION_FAILURE") == 0){
            event = Event("D2B_SCOMO_VERIFICATION_FAILURE")
        }
        else if(inEventName.compareTo("D2B_SCOMO_INSTALL_CANNOT_PROCEED") == 0){
            event = Event("D2B_SCOMO_INSTALL_CANNOT_PROCEED")
        }
        else if(inEventName.compareTo("D2B_SCOMO_SET_DL_TIMESLOT_DONE") == 0){
            event = Event("D2B_SCOMO_SET_DL_TIMESLOT_DONE")
        }
        else if(inEventName.compareTo("D2B_SCOMO_INSTALL_COMP_RESULT") == 0){
            event = Event("D2B_SCOMO_INSTALL_COMP_RESULT").addVar(EventVar("DMA_VAR_SCOMO_INSTALL_COMP_RESULT", 1))
        }
        else if(inEventName.compareTo("D2B_SCOMO_REMOVE_COMP_RESULT") == 0){
            event = Event("D2B_SCOMO_REMOVE_COMP_RESULT").addVar(EventVar("DMA_VAR_SCOMO_REMOVE_COMP_RESULT", 1))
        }
        else if(inEventName.compareTo("D2B_NET_NIA") == 0){
            event = Event("D2B_NET_NIA").addVar(EventVar("DMA_VAR_NIA_MSG", 1))
        }
        else if(inEventName.compareTo("D2B_NET_NOTIF_REGIST") == 0){
            // The registration ID and notification type are both placeholder strings.
            event = Event("D2B_NET_NOTIF_REGIST").addVar(EventVar("DMA_VAR_NOTIF_REG_ID", "0"))
                    .addVar(EventVar("DMA_VAR_NOTIF_TYPE", "notif type"))
        }
        else if(inEventName.compareTo("D2B_NET_NOTIF_UNREGIST") == 0){
            event = Event("D2B_NET_NOTIF_UNREGIST")
        }
        else {
            // An unknown name ends here with event still null, so this log line is the only trace
            // of it.
            Log.i(LOG_TAG, "${::sendMockResponseToSmm.name}=>event not registered, event name: $inEventName")
        }

        // Only a matched name reaches SmmClient, which sends the event to ClientService through
        // the given context.
        if (event != null) {
            SmmClient.sendEventToSmmService(inContext, ClientService::class.java, event)
        }
        Log.i(LOG_TAG, "-${::sendMockResponseToSmm.name}")
    }
}
