/*
 * Decides what follows the splash animation. If a connection identifier is already known, it goes
 * straight to home; otherwise it shows a modal dialog and listens for a connection broadcast. Home
 * is then reached by whichever comes first: the continue button, the skip button or the broadcast,
 * with DETECT true except after skip. The dialog and receiver are fields so the listeners and
 * onDestroy can reach them, and the receiver is unregistered only if onViewCreated registered it.
 */
package com.dalrafen.infotainment.da.proxy.ui.splashScreen

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.utils.Constants

class SplashDialogFragment : BaseFragment(R.layout.fragment_splash_dialog) {
    private val navController: NavController by lazy {
        NavHostFragment.findNavController(this)
    }
    private var dialog: Dialog? = null
    private var mContext: Context? = null
    private var receiverRegistered: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-empty connectedWSVIN counts as already connected, so no dialog or receiver is set
        // up.
        if (SmartplayApplication.connectedWSVIN.isNotEmpty()) {
            navController.navigate(
                R.id.action_nav_splash_dialog_to_nav_home,
                bundleOf(Constants.DETECT to true)
            )
        } else {
            // mContext is set in onAttach, which runs before onViewCreated, so the dialog normally
            // shows; if it is null, only the receiver is set up.
            mContext?.let {
                showDialog(it)
            }
            // Not exported, so other apps cannot deliver this broadcast to it.
            ContextCompat.registerReceiver(
                requireContext(),
                broadcastReceiver,
                IntentFilter(Constants.WEB_SOCKET_CONNECTION),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true

        }
    }
    /**
     * Any WEB_SOCKET_CONNECTION broadcast closes the dialog and opens home with DETECT true, the
     * same result as the continue button, and like the buttons only from the splash dialog
     * destination.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            dialog?.dismiss()
            if (navController.currentDestination?.id == R.id.nav_splash_dialog) {
                navController.navigate(
                    R.id.action_nav_splash_dialog_to_nav_home,
                    bundleOf(Constants.DETECT to true)
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun showDialog(context: Context) {
        dialog = Dialog(context)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps cannot close it, so it ends only through a button or the
        // broadcast.
        dialog?.setCancelable(false)
        dialog?.setContentView(R.layout.custom_dialog)
        // Clears the window's default background so only the custom layout's own drawing shows.
        dialog!!.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val continueButton: Button = dialog!!.findViewById<Button>(R.id.btn_continue)
        val skipButton: Button = dialog!!.findViewById<Button>(R.id.btn_skip)

        continueButton.setOnClickListener {
            dialog?.dismiss()

            // Guards against navigating twice, for example when a broadcast arrives after continue
            // has already moved to home; running the action from a destination that does not
            // define it makes navigate throw.
            if (navController.currentDestination?.id == R.id.nav_splash_dialog) {
                navController.navigate(
                    R.id.action_nav_splash_dialog_to_nav_home, bundleOf(
                        Constants.DETECT to true
                    )
                )
            }
        }

        skipButton.setOnClickListener {
            dialog?.dismiss()

            if (navController.currentDestination?.id == R.id.nav_splash_dialog) {
                navController.navigate(
                    R.id.action_nav_splash_dialog_to_nav_home,
                    bundleOf(Constants.DETECT to false)
                )
            }
        }
        dialog?.show()
    }


    private fun getMainActivity(): MainActivity? {
        return activity as MainActivity?
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag.
        if (receiverRegistered) {
            requireContext().unregisterReceiver(broadcastReceiver)
        }
    }
}
