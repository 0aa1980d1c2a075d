/*
 * Sets up a fragment's toolbar, options menu and navigation bars, and keeps a notification badge
 * in step with the notifications list. Creating it starts observing that list with the fragment's
 * view lifecycle owner, so it must be built while the fragment's view exists. Each change stores
 * the new count, and showCounter hides the badge or shows it capped. The menu and toolbar methods
 * pick their behaviour from the hosting fragment's layout id. The badge view exists only after the
 * notifications menu item is inflated, so counts that arrive earlier are only stored.
 */
package com.dalrafen.infotainment.da.proxy.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalrafen.infotainment.da.proxy.NavigationToolbarHandler
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.RightSideNavigationAdapter
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.ui.notifications.NotificationsViewModel
import com.dalrafen.infotainment.da.proxy.utils.Injector
import kotlin.math.min
import kotlin.properties.Delegates

class ToolbarController(private val baseFragment: Fragment) {

    /**
     * The view model is scoped to baseFragment and is built lazily, through the factory from
     * Injector, the first time the init block reads it.
     */
    private val notificationsViewModel: NotificationsViewModel by baseFragment.viewModels{
        Injector.provideNotificationsViewModelFactory(baseFragment.requireContext()) }

    companion object {
        /**
         * Largest number the badge shows: 120 notifications display as "99".
         */
        private const val notificationsMaxNumber = 99
        private const val toolbarTextSize = 15F
    }

    private var notificationsCounter: TextView? = null
    /**
     * Each assignment writes the raw value into the badge text when a badge exists. Visibility and
     * the cap are applied separately by showCounter.
     */
    var notificationsCount: Int by Delegates.observable(0) { _, _, new ->
        notificationsCounter?.text = new.toString() }

    private val observer = Observer { list : List<Notification> -> updateCounter(list) }
    init {
        // Tying the observation to the view lifecycle owner stops updates once the fragment's view
        // is destroyed.
        with(notificationsViewModel.getNotificationsList) { observe(baseFragment.viewLifecycleOwner, observer) }
    }

    private fun updateCounter(list : List<Notification>) {
        // A null list value counts as zero notifications.
        notificationsCount = notificationsViewModel.getNotificationsList.value?.size ?: 0
        showCounter()
    }

    fun onActivityCreated(contentLayoutId: Int) {
        // Only the listed layouts get the toolbar setup. Any other layout id leaves the fragment
        // unchanged.
        when(contentLayoutId) {
            R.layout.fragment_nav_tutorials,
            R.layout.fragment_vehicle,
            R.layout.fragment_head_unit,
            R.layout.fragment_add_vehicle,
            R.layout.fragment_notifications,
            R.layout.fragment_feedback,
            R.layout.fragment_feedback_report,
            R.layout.fragment_profile_updated,
            R.layout.fragment_settings,
            R.layout.fragment_about,
            R.layout.fragment_terms,
            R.layout.fragment_f_a_q,
            R.layout.fragment_install_apps -> {
                // False means the fragment is not the home screen, so its toolbar navigation icon
                // is wired to go back.
                preSetupToolBar(false)
            }
        }
    }

    fun onCreateOptionMenu(menu: Menu, inflater: MenuInflater, contentLayoutId: Int) {
        // The listed layouts get only the notifications item. Settings gets an empty menu. Other
        // layouts keep whatever menu they were given.
        when(contentLayoutId) {
            R.layout.fragment_nav_tutorials,
            R.layout.fragment_vehicle,
            R.layout.fragment_head_unit,
            R.layout.fragment_add_vehicle,
            R.layout.fragment_notifications,
            R.layout.fragment_feedback,
            R.layout.fragment_feedback_report,
            R.layout.fragment_profile_updated,
            R.layout.fragment_about,
            R.layout.fragment_terms,
            R.layout.fragment_f_a_q,
            R.layout.fragment_install_apps -> {
                // Clearing first means a repeated call replaces the items instead of adding a
                // second copy.
                menu.clear()
                inflateNotificationsItem(menu, inflater)
            }
            R.layout.fragment_settings -> {
                menu.clear()
            }
        }
    }

    private fun inflateNotificationsItem(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notifications, menu)
        val notificationsItem = menu.findItem(R.id.action_notifications)
        val actionView: View = notificationsItem.actionView
        // The badge is only known after the menu is inflated; until then counter updates are
        // dropped and only the stored count is kept, which the new badge shows at once.
        notificationsCounter = actionView.findViewById<TextView>(R.id.notifications_counter_bage)
        // Shows the stored count on the new badge straight away instead of waiting for the next
        // list change.
        showCounter()
        // The custom action view takes the clicks, so they are passed on to the menu item and
        // handled as a normal item selection.
        actionView.setOnClickListener {
            menu.performIdentifierAction(R.id.action_notifications, 0)
        }
    }

    private fun showCounter() {
        notificationsCounter?.apply {
            when {
                // A count of 0 hides the badge. For example, 5 shows "5" and 150 shows "99".
                notificationsCount == 0 -> {
                    // Visibility is set only when it differs from the current value.
                    if (visibility != View.GONE) visibility = View.GONE
                }
                else -> {
                    text = min(notificationsCount, notificationsMaxNumber).toString()
                    if (visibility != View.VISIBLE) visibility = View.VISIBLE
                }
            }
        }
    }

    private fun preSetupToolBar(isHomeFragment: Boolean) {
        // Without this call the fragment's options menu callbacks would not run.
        baseFragment.setHasOptionsMenu(true)
        if (!isHomeFragment) {
            (baseFragment.view?.findViewById<View>(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
                baseFragment.activity?.onBackPressed()
            }
        }

    }

    /**
     * Nothing happens unless the activity implements NavigationToolbarHandler and the view
     * contains a toolbar.
     */
    fun setupToolBar() {
        ((baseFragment.activity as? NavigationToolbarHandler))?.let { handler ->
            baseFragment.view?.findViewById<Toolbar>(R.id.toolbar)?.let { handler.setupToolbar(it) }
        }
    }

    // Landscape shows a side navigation rail instead of the bottom bar
    fun setupBottomToolbar(enableBottomBar: Boolean) {
        if (baseFragment.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            baseFragment.view?.findViewById<ListView>(R.id.navigationRailBar)?.let { setupRightSideBar(it) }
        } else {
            (baseFragment.activity as? NavigationToolbarHandler)?.setupBottomBar(enableBottomBar)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun setupRightSideBar(view: ListView?) {
        // The PopupMenu is never shown. It only provides a Menu object that the bottom navigation
        // items are inflated into.
        val popupMenu = PopupMenu(baseFragment.context, null )
        MenuInflater(baseFragment.context).inflate(R.menu.bottom_nav_menu, popupMenu.menu)
        view?.adapter = RightSideNavigationAdapter(baseFragment.context, popupMenu.menu)
        view?.divider = null
        view?.dividerHeight = 0
        // The row id serves both as the navigation destination and as the bottom bar's selected
        // item. This requires the adapter to report menu item ids that are also destination ids.
        view?.setOnItemClickListener { _, _, _, id ->
            NavHostFragment.findNavController(baseFragment).navigate(id.toInt())
            baseFragment.activity?.findViewById<BottomNavigationView>(R.id.bottomBar)?.selectedItemId = id.toInt()
        }
    }
}
