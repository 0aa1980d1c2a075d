package com.dalrafen.infotainment.da.proxy.utils

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A class for storing and retrieving values to and from the default shared
 * preference.
 * context the context used to initialize the default shared preference
 * objects.
 */
class PrefsStorage(private val context: Context) {
    /**
     * Stores the instance of the default [SharedPreferences]
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Private property delegate for the default platform shared preference
     * @param preferences the shared preferences to be used
     * @param name        the name that is going to be used for storing and
     * retrieving the preference value
     * @param defValue    the default value to be returned if the preference is not
     * set or cannot be found
     */
    private class PreferencesDelegate<TValue>(
        val preferences: SharedPreferences,
        private val name: String,
        private val defValue: TValue
    ) : ReadWriteProperty<Any?, TValue> {
        /**
         * Retrieves the preference item with the specified key
         *
         * @param thisRef the object that initialized this read property
         * @param property the property that is going to be read
         * @return the value that associated with the specified key. If the
         * specified key is not found the default value is returned
         * @throws NotFoundRealizationException if the type of the
         * defValue value is not recognized
         */
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): TValue {
            // Assigned exactly once inside the apply block; a val works here because the lambda is
            // inline and Kotlin can prove the single assignment.
            val res: Any?

            preferences.apply {
                // The branch is picked by the runtime type of defValue, so a key's stored type is
                // fixed by its default: an Int default reads with getInt, and a Long value needs a
                // Long default such as 0L. A stored value of another type makes the platform
                // getter throw ClassCastException.
                res = when (defValue) {
                    is Boolean -> getBoolean(name, defValue)
                    is Int -> getInt(name, defValue)
                    is Float -> getFloat(name, defValue)
                    is Long -> getLong(name, defValue)
                    is String -> getString(name, defValue)
                    else -> throw NotFoundRealizationException(defValue)
                } ?: defValue
            }

            // The unchecked cast holds because the value read back always has the same runtime
            // type as defValue, which is the type TValue was inferred from.
            return res as TValue
        }

        /**
         * Stores the preference item with the specifed key
         *
         * @param thisRef the object that initialized this write property
         * @param property the property that is going to be writen
         * @param value the value to be associated with the specified key
         * @throws NotFoundRealizationException if the type of the
         * value is not recognized
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue) {
            // Changes are written with apply(), so the in-memory preferences update at once and
            // the disk write happens later; a crash right after a set can lose it.
            preferences.edit().apply {
                // The branch follows the runtime type of value, the same order as getValue, so a
                // property reads back with the getter that matches how it was stored. A type
                // outside these five throws before apply() runs, so nothing is written.
                when (value) {
                    is Boolean -> putBoolean(name, value)
                    is Int -> putInt(name, value)
                    is Float -> putFloat(name, value)
                    is Long -> putLong(name, value)
                    is String -> putString(name, value)
                    else -> throw NotFoundRealizationException(value)
                }
            }.apply()
        }

        /**
         * An [Exception] that is thrown when no implementation is found
         * for the provided class instance
         *
         * @param any the any value that cannot be used for retrieving
         * or storing a value
         * @see Exception
         */
        class NotFoundRealizationException(any: Any?) :
            Exception("not found realization for $any")
    }


    /**
     * A utility object that holds the keys for the stored values
     */
    companion object {

        /**
         * Keys are the stored names on disk; renaming a constant's value orphans data already
         * saved under the old key, and two properties sharing one key overwrite each other.
         */
        private const val FIREBASE_TOKEN = "firebase_reg_token"
        private const val APPLICATION_CLICK_COUNTER = "click_counter"
        private const val WEB_SOCKET_SERVER_ADDRESS = "ws_server_address"
        /**
         * The key text differs from the constant name; it has to stay as written for existing
         * values to be found.
         */
        private const val PUT_ON_HU_SCREEN = "pun_on_hu_screen"
        private const val SWM_B2D_SCOMO_DL_CONFIRM_UI = "swm_b2d_scomo_dl_confirm_ui"
        private const val SWM_SEND_SOFTWARE_TO_HU = "swm_send_software_to_hu"
        private const val SWM_DOWNLOAD_SOFTWARE_TO_CAPP = "swm_download_software_to_capp"
        private const val SW_TRANSFER_COMPLETE = "sw_transfer_complete"
        private const val SW_INSTALL_COMPLETE = "sw_install_complete"
        private const val HU_VIN_NUMBER_CONNECTED = "hu_vin_number_connected"
        private const val HU_VIN_NUMBER_UPDATE = "hu_vin_number_update"
        private const val HU_SW_CURRENT_VERSION = "hu_sw_current_version"
        private const val HU_SW_TARGET_VERSION = "hu_sw_target_version"
        private const val HU_VIN_NUMBER_1 = "hu_vin_number_1"
        private const val HU_VIN_NUMBER_2 = "hu_vin_number_2"
        private const val HU_VIN_NUMBER_3 = "hu_vin_number_3"
        private const val HU_MODEL_NUMBER = "hu_model_number"
        private const val HU_SW_NUMBER = "hu_sw_number"
        private const val HU_HW_NUMBER = "hu_hw_number"
        private const val HU_SERIAL_NUMBER = "hu_serial_number"
        private const val SW_UPDATE_VERSION = "sw_update_version"
        private const val SW_UPDATE_SIZE = "sw_update_size"
        private const val SW_UPDATE_TYPE = "sw_update_type"
        private const val NOTIFICATION_ENABLED = "notification_enabled"
        private const val AUTO_LAUNCH_STATUS = "auto_launch_status"
        private const val LAST_APP_LAUNCH_STATUS = "last_app_launch_status"
        private const val FIRST_NAME = "first_name"
        private const val LAST_NAME = "last_name"
        /**
         * The key text differs from the constant name; it has to stay as written for existing
         * values to be found.
         */
        private const val CONTACT = "constact"
        private const val EMAIL = "email"
        private const val USER_PHOTO = "user_photo"

    }

    /**
     * Each default sets both the stored type and the value returned while the key is unset; an
     * empty string here means never stored.
     */
    var firebaseToken by PreferencesDelegate(preferences, FIREBASE_TOKEN, "")
    var appClickCount by PreferencesDelegate(preferences, APPLICATION_CLICK_COUNTER, 0)
    /**
     * Reads return the text "Not Available" until a value is set, so callers comparing against
     * that text see the default, not a stored value.
     */
    var proxyAddress by PreferencesDelegate(preferences, WEB_SOCKET_SERVER_ADDRESS, "Not Available")
    var putOnHUScreen by PreferencesDelegate(preferences, PUT_ON_HU_SCREEN, "")
    var swmDlConfirmUI by PreferencesDelegate(preferences, SWM_B2D_SCOMO_DL_CONFIRM_UI, "")
    var swmSendToHU by PreferencesDelegate(preferences, SWM_SEND_SOFTWARE_TO_HU, false)
    var swmDownloadToCapp by PreferencesDelegate(
        preferences,
        SWM_DOWNLOAD_SOFTWARE_TO_CAPP,
        false
    )
    var swmTransferToHU by PreferencesDelegate(preferences, SW_TRANSFER_COMPLETE, false)
    var swmInstallToHU by PreferencesDelegate(preferences, SW_INSTALL_COMPLETE, false)
    var connectedVinNumber by PreferencesDelegate(preferences, HU_VIN_NUMBER_CONNECTED, "Not Available")
    var updateVinNumber by PreferencesDelegate(preferences, HU_VIN_NUMBER_UPDATE, "Not Available")
    var vinNumber1 by PreferencesDelegate(preferences, HU_VIN_NUMBER_1, "Not Available")
    var vinNumber2 by PreferencesDelegate(preferences, HU_VIN_NUMBER_2, "Not Available")
    var vinNumber3 by PreferencesDelegate(preferences, HU_VIN_NUMBER_3, "Not Available")
    var modelNumber by PreferencesDelegate(preferences, HU_MODEL_NUMBER, "Not Available")
    var swNumber by PreferencesDelegate(preferences, HU_SW_NUMBER, "Not Available")
    var currentSWVersion by PreferencesDelegate(preferences, HU_SW_CURRENT_VERSION, "Not Available")
    var hwNumber by PreferencesDelegate(preferences, HU_HW_NUMBER, "Not Available")
    var serialNumber by PreferencesDelegate(preferences, HU_SERIAL_NUMBER, "Not Available")
    var swUpdateVersion by PreferencesDelegate(preferences, SW_UPDATE_VERSION, "Not Available")
    var swUpdateSize by PreferencesDelegate(preferences, SW_UPDATE_SIZE, "Not Available")
    var swUpdateType by PreferencesDelegate(preferences, SW_UPDATE_TYPE, "Not Available")
    var updateNotificationStatus by PreferencesDelegate(preferences, NOTIFICATION_ENABLED, true)
    var autoLaunchStatus by PreferencesDelegate(preferences, AUTO_LAUNCH_STATUS, true)
    /**
     * An Int default of -1 means this key is read and written as Int; -1 is returned until a value
     * is stored.
     */
    var lastLaunchedValue by PreferencesDelegate(preferences, LAST_APP_LAUNCH_STATUS, -1)
    var firstName by PreferencesDelegate(preferences, FIRST_NAME, "")
    var lastName by PreferencesDelegate(preferences, LAST_NAME, "")
    var contact by PreferencesDelegate(preferences, CONTACT, "")
    var email by PreferencesDelegate(preferences, EMAIL, "")
    /**
     * The photo is stored as the string form of a Uri, and the default is the string form of
     * Uri.EMPTY, so the getter never returns null.
     */
    var userPhoto by PreferencesDelegate(preferences, USER_PHOTO, Uri.EMPTY.toString())
}
