package com.dalrafen.infotainment.da.proxy.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.SmartplayApplication
import com.dalrafen.infotainment.da.proxy.utils.Constants

/**
 * Base of every screen: inflates the screen's layout and lets a ToolbarController, keyed by that
 * layout id, set up the toolbar, its back arrow, the notifications bell with its badge and the
 * bottom bar.
 */
abstract class BaseFragment(@LayoutRes private val contentLayoutId: Int) : Fragment(contentLayoutId) {

    /**
     * This stays null until onViewCreated, and the calls below do nothing while it is null.
     */
    private var toolbarController: ToolbarController? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, as the controller observes the notifications with the view's lifecycle.
        toolbarController = ToolbarController(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        super.onActivityCreated(savedInstanceState)
        // The start screen's view is made while activity_main is still inflating: the toolbar and
        // the bottom bar are set up once the activity's onCreate is over.
        toolbarController?.apply {
            // The controller is given the layout id before the toolbar and the bottom bar are set
            // up.
            onActivityCreated(contentLayoutId)
            setupToolBar()
            // The splash screens and the registration come before the app proper: no bottom bar.
            setupBottomToolbar(contentLayoutId !in noBottomBarLayouts)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Without a controller, no items are added to the menu.
        toolbarController?.onCreateOptionMenu(menu, inflater, contentLayoutId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the bell is handled here. Every other item goes to the Fragment's default handling,
        // which returns false.
        if (item.itemId == R.id.action_notifications) {
            // The OTA notifications are stored under the VIN the update client runs for.
            findNavController().navigate(
                R.id.otaNotificationFragment,
                bundleOf(Constants.CURRENT_VIN to SmartplayApplication.updateVIN)
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These are layout ids, compared with contentLayoutId. A new screen that comes before the
         * app proper must be added here, or it gets a bottom bar.
         */
        private val noBottomBarLayouts = setOf(
            R.layout.fragment_splash_screen,
            R.layout.fragment_splash_dialog,
            R.layout.fragment_registration
        )
    }
}
