/*
 * Shows the settings screen and keeps its push notification switch in step with a stored flag: the
 * switch is set from the flag when the view is created, and each later toggle writes the new state
 * back.
 */
package com.dalrafen.infotainment.da.proxy.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.Switch
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.utils.PrefsStorage

/**
 * Class Instance to Manage Settings
 */
class SettingsFragment : BaseFragment(R.layout.fragment_settings) {
    private val TAG = "javaClass"
    /**
     * Built on first use, which happens after the fragment is attached, since requireContext
     * throws before then.
     */
    val prefsStorage by lazy {
        PrefsStorage(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isNotificationEnabled = prefsStorage.updateNotificationStatus

        /**
         * Restore previous notification button state
         */
        requireView().findViewById<Switch>(R.id.switchPushNotification).setChecked(isNotificationEnabled)

        /**
         * Save notification button state whenever it changes
         */
        requireView().findViewById<Switch>(R.id.switchPushNotification).setOnCheckedChangeListener { _, isChecked ->
            prefsStorage.updateNotificationStatus = isChecked
        }

    }

}
