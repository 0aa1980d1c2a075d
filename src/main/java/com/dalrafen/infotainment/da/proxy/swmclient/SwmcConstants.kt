/*
 * Holds the string constants that name events and the keys that go with them, as compile-time
 * constants in the companion object of an interface, so callers read them as SwmcConstants.NAME
 * without any instance. Names starting B2D and D2B fall under the two direction comments, a
 * MSG_DESCMO group sits with the B2D ones, and DMA_VAR names the keys. Because each is a const
 * val, Kotlin copies its value into every use site at compile time, so a changed value only
 * reaches code that is recompiled. Every value is distinct, so any given string matches at most
 * one constant.
 */
package com.dalrafen.infotainment.da.proxy.swmclient

/**
 * Declares nothing for an implementing class to provide; every member lives in the companion
 * object.
 */
interface SwmcConstants {
    companion object {
        /**
         * Like COM_RENBEVEX_CLIENT_CATEGORY and EVENT_NAME_KEY, its value is not a copy of the
         * constant's name, so a search for the name does not find the string, and the reverse.
         */
        const val SWMC_DIL_EVENT_ACTION = "SwmcClient.SwmcDilEvent"
        const val COM_RENBEVEX_CLIENT_CATEGORY = "com.renbevex.client"
        /**
         * From here to the end, every value except EVENT_NAME_KEY equals its constant's name.
         * Renaming a constant without touching its literal keeps the run-time string the same;
         * changing the literal changes what every compiled caller uses.
         */
        const val ACTION_SEND_SWM_EVENTS = "ACTION_SEND_SWM_EVENTS"
        /**
         * The only key here spelled in lower case with an underscore, unlike the upper-case
         * DMA_VAR keys further down.
         */
        const val EVENT_NAME_KEY = "event_name"

        //Business Domain Name
        const val B2D_DM_DOMAIN_NAME = "B2D_DM_DOMAIN_NAME"
        //Events from Business to Device

        //LAWMO
        const val B2D_LAWMO_LOCK_LAUNCH = "B2D_LAWMO_LOCK_LAUNCH"
        const val B2D_LAWMO_UNLOCK_LAUNCH = "B2D_LAWMO_UNLOCK_LAUNCH"
        const val B2D_LAWMO_WIPE_AGENT_LAUNCH = "B2D_LAWMO_WIPE_AGENT_LAUNCH"

        /**
         * Wipe has three outcome strings: success, failure and not performed. Lock and unlock
         * below have two each: success and failure.
         */
        const val B2D_LAWMO_WIPE_RESULT_SUCCESS = "B2D_LAWMO_WIPE_RESULT_SUCCESS"
        const val B2D_LAWMO_WIPE_RESULT_FAILURE = "B2D_LAWMO_WIPE_RESULT_FAILURE"
        const val B2D_LAWMO_WIPE_RESULT_NOT_PERFORMED = "B2D_LAWMO_WIPE_RESULT_NOT_PERFORMED"
        const val B2D_LAWMO_LOCK_RESULT_SUCCESS = "B2D_LAWMO_LOCK_RESULT_SUCCESS"
        const val B2D_LAWMO_LOCK_RESULT_FAILURE = "B2D_LAWMO_LOCK_RESULT_FAILURE"
        const val B2D_LAWMO_UNLOCK_RESULT_SUCCESS = "B2D_LAWMO_UNLOCK_RESULT_SUCCESS"
        const val B2D_LAWMO_UNLOCK_RESULT_FAILURE = "B2D_LAWMO_UNLOCK_RESULT_FAILURE"

        //ECU Domain
        const val B2D_ECU_GET_NEXT_COMP_REQUEST = "B2D_ECU_GET_NEXT_COMP_REQUEST"
        const val B2D_ECU_GET_ATTR_REQUEST = "B2D_ECU_GET_ATTR_REQUEST"
        const val B2D_ECU_INSTALL_COMP_REQUEST = "B2D_ECU_INSTALL_COMP_REQUEST"
        const val B2D_ECU_READY_TO_SYNC = "B2D_ECU_READY_TO_SYNC"

        const val B2D_SYNC_ECU_HW_REQUEST = "B2D_SYNC_ECU_HW_REQUEST"
        const val B2D_DL_INST_ERROR_UI = "B2D_DL_INST_ERROR_UI"

        //SCOMO
        const val B2D_SCOMO_INSTALL_COMP_REQUEST = "B2D_SCOMO_INSTALL_COMP_REQUEST"
        const val B2D_SCOMO_CANCEL_COMP_REQUEST = "B2D_SCOMO_CANCEL_COMP_REQUEST"
        const val B2D_SCOMO_REMOVE_COMP_REQUEST = "B2D_SCOMO_REMOVE_COMP_REQUEST"
        const val B2D_SCOMO_REBOOT_REQUEST = "B2D_SCOMO_REBOOT_REQUEST"

        const val B2D_SCOMO_SET_DL_TIMESLOT = "B2D_SCOMO_SET_DL_TIMESLOT"
        const val B2D_SCOMO_INS_CONFIRM_UI = "B2D_SCOMO_INS_CONFIRM_UI"
        const val B2D_SCOMO_DL_CONFIRM_UI = "B2D_SCOMO_DL_CONFIRM_UI"
        const val B2D_SCOMO_DL_CANCELED_UI = "B2D_SCOMO_DL_CANCELED_UI"
        const val B2D_SCOMO_INS_CANCELED_UI = "B2D_SCOMO_INS_CANCELED_UI"
        const val B2D_SCOMO_DL_SUSPEND_UI = "B2D_SCOMO_DL_SUSPEND_UI"
        /**
         * Begins with the whole of B2D_SCOMO_DL_SUSPEND_UI but is its own string, so exact
         * matching treats the two as separate events, while a prefix match on the shorter value
         * would also catch this one.
         */
        const val B2D_SCOMO_DL_SUSPEND_UI_FROM_ICON = "B2D_SCOMO_DL_SUSPEND_UI_FROM_ICON"
        const val B2D_SCOMO_DL_PAUSED_UI = "B2D_SCOMO_DL_PAUSED_UI"
        const val B2D_SCOMO_POSTPONE_STATUS_UI = "B2D_SCOMO_POSTPONE_STATUS_UI"
        const val B2D_SCOMO_DL_PROGRESS = "B2D_SCOMO_DL_PROGRESS"
        const val B2D_SCOMO_NOTIFY_DL_UI = "B2D_SCOMO_NOTIFY_DL_UI"
        const val B2D_SCOMO_INSTALL_PROGRESS_UI = "B2D_SCOMO_INSTALL_PROGRESS_UI"
        const val B2D_SCOMO_INSTALL_DONE = "B2D_SCOMO_INSTALL_DONE"
        const val B2D_SCOMO_FLOW_END_UI = "B2D_SCOMO_FLOW_END_UI"
        const val B2D_SCOMO_DL_INIT = "B2D_SCOMO_DL_INIT"
        const val B2D_SCOMO_INS_CHARGE_BATTERY_UI = "B2D_SCOMO_INS_CHARGE_BATTERY_UI"
        const val B2D_DNLD_FAILURE = "B2D_DNLD_FAILURE"

        const val B2D_UI_ALERT = "B2D_UI_ALERT"

        //SOLICITED DM
        const val B2D_DM_STARTED_UI = "B2D_DM_STARTED_UI"
        const val B2D_DM_COMPLETED_UI = "B2D_DM_COMPLETED_UI"
        const val B2D_DM_ABORTED_UI = "B2D_DM_ABORTED_UI"
        const val B2D_DM_ERROR_UI = "B2D_DM_ERROR_UI"
        const val B2D_SET_DL_COMPLETED_ICON = "B2D_SET_DL_COMPLETED_ICON"
        //BATTERY
        const val B2D_GET_BATTERY_LEVEL = "B2D_GET_BATTERY_LEVEL"
        //DEVID
        const val B2D_GET_DEV_ID = "B2D_GET_DEV_ID"

        const val B2D_HTTP_COMMAND_RESPONSE = "B2D_HTTP_COMMAND_RESPONSE"
        const val B2D_FCM_REGISTRATION_DATA = "B2D_FCM_REGISTRATION_DATA"
        const val B2D_FCM_UN_REGISTRATION_DATA = "B2D_FCM_UN_REGISTRATION_DATA"
        const val B2D_USER_SESSION_TRIGGERED = "B2D_USER_SESSION_TRIGGERED"

        //DESCMO
        const val MSG_DESCMO_RESULT = "MSG_DESCMO_RESULT"
        /**
         * Uses the MSG_ prefix although it sits in the business-to-device section, so the prefix
         * alone does not show which section a constant belongs to.
         */
        const val MSG_DESCMO_USER_INTERACTION_TIMEOUT = "MSG_DESCMO_USER_INTERACTION_TIMEOUT"
        const val MSG_DESCMO_SET_PASSWORD = "MSG_DESCMO_SET_PASSWORD"


        //Events from Device to Business

        const val D2B_USER_ACCEPT = "D2B_USER_ACCEPT"
        const val D2B_USER_CANCEL = "D2B_USER_CANCEL"
        const val D2B_PRODUCT_TYPE = "D2B_PRODUCT_TYPE"
        const val D2B_AUTO_SELF_REG_INFO = "D2B_AUTO_SELF_REG_INFO"

        //ECU
        const val D2B_SYNC_ECU_HW_RESPONSE = "D2B_SYNC_ECU_HW_RESPONSE"
        /**
         * Request and response pairs such as B2D_SYNC_ECU_HW_REQUEST and D2B_SYNC_ECU_HW_RESPONSE
         * differ in both prefix and suffix, so each direction matches only its own string.
         */
        const val D2B_GET_NEXT_COMP_RESPONSE = "D2B_GET_NEXT_COMP_RESPONSE"
        const val D2B_GET_ATTR_RESPONSE = "D2B_GET_ATTR_RESPONSE"
        const val D2B_ECU_STARTED = "D2B_ECU_STARTED"
        const val D2B_CLIENT_STARTED = "D2B_CLIENT_STARTED"
        const val D2B_STS_MOBILE_DATA = "D2B_STS_MOBILE_DATA"
        const val D2B_STS_WIFI = "D2B_STS_WIFI"
        const val D2B_STS_ROAMING = "D2B_STS_ROAMING"
        const val D2B_STS_POWERED = "D2B_STS_POWERED"
        /**
         * Voice calls get a separate start and stop string, while mobile data, wifi, roaming and
         * powered above have one string each.
         */
        const val D2B_STS_VOICE_CALL_START = "D2B_STS_VOICE_CALL_START"
        const val D2B_STS_VOICE_CALL_STOP = "D2B_STS_VOICE_CALL_STOP"

        const val D2B_BATTERY_LEVEL = "D2B_BATTERY_LEVEL"
        //SWMC DEVID
        const val D2B_DEV_ID_RESPONSE = "D2B_DEV_ID_RESPONSE"

        //SCOMO
        const val D2B_SCOMO_REMOVE_COMP_RESULT = "D2B_SCOMO_REMOVE_COMP_RESULT"
        /**
         * D2B_SCOMO_INSTALL_COMP_RESULT and D2B_SCOMO_INSTALL_RESULT are different values even
         * though the first contains the second's words, so callers must compare the full string.
         */
        const val D2B_SCOMO_INSTALL_COMP_RESULT = "D2B_SCOMO_INSTALL_COMP_RESULT"
        const val D2B_SCOMO_INSTALL_CANNOT_PROCEED = "D2B_SCOMO_INSTALL_CANNOT_PROCEED"
        const val D2B_SCOMO_INSTALL_RESULT = "D2B_SCOMO_INSTALL_RESULT"
        const val D2B_SCOMO_POSTPONE = "D2B_SCOMO_POSTPONE"
        const val D2B_SCOMO_ACCEPT = "D2B_SCOMO_ACCEPT"
        const val D2B_SCOMO_CANCEL = "D2B_SCOMO_CANCEL"
        const val D2B_SCOMO_PAUSE = "D2B_SCOMO_PAUSE"
        const val D2B_SCOMO_RESUME = "D2B_SCOMO_RESUME"
        const val D2B_SCOMO_NOTIFY_DL = "D2B_SCOMO_NOTIFY_DL"
        const val D2B_SCOMO_SET_DL_TIMESLOT_DONE = "D2B_SCOMO_SET_DL_TIMESLOT_DONE"
        const val D2B_DL_TIMESLOT_TIMEOUT = "D2B_DL_TIMESLOT_TIMEOUT"
        /**
         * Change, disable and enable are three separate event strings.
         * DMA_VAR_SCOMO_DEVINIT_NEW_POLLING_INTERVAL under the keys below is a different string
         * from all three.
         */
        const val D2B_SCOMO_DEVINIT_POLLING_CHANGE = "D2B_SCOMO_DEVINIT_POLLING_CHANGE"
        const val D2B_SCOMO_DEVINIT_POLLING_DISABLE = "D2B_SCOMO_DEVINIT_POLLING_DISABLE"
        const val D2B_SCOMO_DEVINIT_POLLING_ENABLE = "D2B_SCOMO_DEVINIT_POLLING_ENABLE"
        const val D2B_HTTP_COMMAND_REQ = "D2B_HTTP_COMMAND_REQ"

        /**
         * These five state an explicit String type while most constants leave it inferred; this
         * changes nothing, since a const val set from a string literal is a String either way.
         * Wipe has only a failure string here, unlike lock and unlock, which have both success and
         * failure.
         */
        const val D2B_LAWMO_LOCK_ENDED_SUCCESS: String = "D2B_LAWMO_LOCK_ENDED_SUCCESS"
        const val D2B_LAWMO_LOCK_ENDED_FAILURE: String = "D2B_LAWMO_LOCK_ENDED_FAILURE"
        const val D2B_LAWMO_UNLOCK_ENDED_SUCCESS: String = "D2B_LAWMO_UNLOCK_ENDED_SUCCESS"
        const val D2B_LAWMO_UNLOCK_ENDED_FAILURE: String = "D2B_LAWMO_UNLOCK_ENDED_FAILURE"
        const val D2B_LAWMO_WIPE_AGENT_ENDED_FAILURE: String = "D2B_LAWMO_WIPE_AGENT_ENDED_FAILURE"

        const val D2B_SCOMO_VERIFICATION_FAILURE = "D2B_SCOMO_VERIFICATION_FAILURE"
        const val D2B_SESS_INITIATOR_USER_SCOMO = "D2B_SESS_INITIATOR_USER_SCOMO"

        const val D2B_NET_NOTIFICATION = "D2B_NET_NOTIFICATION"
        const val D2B_NET_FCM_FAILED = "D2B_NET_FCM_FAILED"
        const val D2B_NET_NOTIF_REGIST = "D2B_NET_NOTIF_REGIST"
        const val D2B_NET_NOTIF_UNREGIST = "D2B_NET_NOTIF_UNREGIST"
        const val D2B_NET_NIA = "D2B_NET_NIA"

        // Keys
        const val DMA_VAR_PRODUCT_TYPE = "DMA_VAR_PRODUCT_TYPE"
        /**
         * Each key holds its own name as its value, and every name here differs from the B2D, D2B
         * and MSG_ names, so a key string never equals an event string.
         */
        const val DMA_VAR_AUTO_SELF_REG_DOMAIN_NAME = "DMA_VAR_AUTO_SELF_REG_DOMAIN_NAME"
        const val DMA_VAR_AUTO_SELF_REG_DOMAIN_PIN = "DMA_VAR_AUTO_SELF_REG_DOMAIN_PIN"
        const val DMA_VAR_DEV_ID = "DMA_VAR_DEV_ID"
        const val DMA_VAR_SCOMO_CRITICAL = "DMA_VAR_SCOMO_CRITICAL"
        const val DMA_VAR_DP_INFO_URL = "DMA_VAR_DP_INFO_URL"
        const val DMA_VAR_BATTERY_LEVEL = "DMA_VAR_BATTERY_LEVEL"
        const val DMA_VAR_NIA_MSG = "DMA_VAR_NIA_MSG"
        const val DMA_VAR_SCOMO_TRIGGER_MODE = "DMA_VAR_SCOMO_TRIGGER_MODE"
        const val DMA_VAR_SCOMO_MODE = "DMA_VAR_SCOMO_MODE"
        const val DMA_VAR_RESPONSE_DATA = "DMA_VAR_RESPONSE_DATA"
        const val DMA_VAR_UI_ALERT_TYPE = "DMA_VAR_UI_ALERT_TYPE"
        const val DMA_VAR_UI_ALERT_TEXT = "DMA_VAR_UI_ALERT_TEXT"
        const val DMA_VAR_SCOMO_REMOVE_COMP_RESULT = "DMA_VAR_SCOMO_REMOVE_COMP_RESULT"
        const val DMA_VAR_SCOMO_DC_ID = "DMA_VAR_SCOMO_DC_ID"
        const val DMA_VAR_SCOMO_INSTALL_COMP_RESULT = "DMA_VAR_SCOMO_INSTALL_COMP_RESULT"
        const val DMA_VAR_SCOMO_ISSILENT = "DMA_VAR_SCOMO_ISSILENT"
        const val DMA_VAR_REPORT_RESULT = "DMA_VAR_REPORT_RESULT"
        const val DMA_VAR_CAMPAIGN_DESCRIPTION = "DMA_VAR_CAMPAIGN_DESCRIPTION"
        const val DMA_VAR_FUMO_DP_DESCRIPTION = "DMA_VAR_FUMO_DP_DESCRIPTION"
        const val DMA_VAR_FUMO_DP_VENDOR = "DMA_VAR_FUMO_DP_VENDOR"
        const val DMA_VAR_DL_RETRY_COUNTER = "DMA_VAR_DL_RETRY_COUNTER"
        const val DMA_VAR_DL_PROGRESS = "DMA_VAR_DL_PROGRESS"
        const val DMA_VAR_SCOMO_DP_X = "DMA_VAR_SCOMO_DP_X"
        const val DMA_VAR_ATTR_TYPE = "DMA_VAR_ATTR_TYPE"
        const val DMA_VAR_NOTIF_REG_ID = "DMA_VAR_NOTIF_REG_ID"
        const val DMA_VAR_NOTIF_TYPE = "DMA_VAR_NOTIF_TYPE"
        const val DMA_VAR_STS_IS_WIFI_CONNECTED = "DMA_VAR_STS_IS_WIFI_CONNECTED"
        /**
         * Wrapped onto two lines only for length; the value is the single literal on the next
         * line.
         */
        const val DMA_VAR_STS_IS_MOBILE_DATA_CONNECTED: String =
            "DMA_VAR_STS_IS_MOBILE_DATA_CONNECTED"
        const val DMA_VAR_STS_IS_ROAMING: String = "DMA_VAR_STS_IS_ROAMING"
        const val DMA_VAR_SCOMO_DEVINIT_NEW_POLLING_INTERVAL: String =
            "DMA_VAR_SCOMO_DEVINIT_NEW_POLLING_INTERVAL"
        const val DMA_VAR_DP_SIZE_MULTI = "DMA_VAR_DP_SIZE_MULTI"
        const val DMA_VAR_IS_POSTPONE_ENABLED: String = "DMA_VAR_IS_POSTPONE_ENABLED"

        /**
         * Starts with DMA_ but not DMA_VAR_, so a check on the DMA_VAR_ prefix would not include
         * it.
         */
        const val DMA_MSG_TIMEOUT = "DMA_MSG_TIMEOUT"

        /**
         * A different string from DMA_VAR_DL_PROGRESS, so a value stored under one of the two keys
         * cannot be read back with the other.
         */
        const val DOWNLOAD_PROGRESS_PERCENTAGE = "DOWNLOAD_PROGRESS_PERCENTAGE"
        const val DMA_VAR_USER_INIT = "DMA_VAR_USER_INIT"
    }
}
