/*
 * Shows the notification rows built by NotificationsViewModel in a vertical RecyclerView with
 * dividers. The list is rebuilt whenever the notifications or swmEvent LiveData emits while the
 * view is alive. Each rebuild passes the current connection state and the VIN from the arguments,
 * then reverses the result before handing it to MainAdapter. The companion object publishes the
 * live instance so other code can reach it through getInstance and push a new connection state.
 */
package com.dalrafen.infotainment.da.proxy.ui.notifications

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrafen.infotainment.da.proxy.R
import com.dalrafen.infotainment.da.proxy.adapter.main.MainAdapter
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.ui.BaseFragment
import com.dalrafen.infotainment.da.proxy.utils.Constants
import com.dalrafen.infotainment.da.proxy.utils.Injector
import androidx.recyclerview.widget.RecyclerView

class NotificationsFragment : BaseFragment(R.layout.fragment_notifications) {
    /**
     * The ViewModel comes from the Injector factory and is scoped to this fragment.
     */
    private val notificationsViewModel: NotificationsViewModel by viewModels {
        Injector.provideNotificationsViewModelFactory(requireContext())
    }

    private val observer = Observer<List<Notification>> { mList ->
        buildList(mList)
    }
    private val adapter = MainAdapter()
    private val rvMain: RecyclerView get() = requireView().findViewById(R.id.rvMain)
    private var connectionState = ""
    private var currentVin: String? = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // currentVin is null when there are no arguments, and an empty string when the key is
        // missing.
        currentVin = arguments?.getString(Constants.CURRENT_VIN, "")
        Log.d("CAPP","Current VIN is "+currentVin);
        notificationsViewModel.getNotificationsList.observe(viewLifecycleOwner, observer)
        // Each update-client event (download progress, pause, install) rebuilds the rows' state
        notificationsViewModel.swmEvent.observe(viewLifecycleOwner) { buildList() }
        notificationFragment = this
        initRecyclerView()


    }

    private fun buildList(
        mList: List<Notification>? = null
    ) {
        // The ViewModel's order is reversed, so its last item appears in the first row.
        adapter.data =
            notificationsViewModel.buildList(context, connectionState, currentVin.orEmpty()).reversed()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initRecyclerView() { // in below two lines we are setting layout manager and adapter to our recycler view.
        rvMain.layoutManager = LinearLayoutManager(context)
        rvMain.adapter = adapter
        val dividerItemDecoration = DividerItemDecoration(
            rvMain.context,
            (rvMain.layoutManager as LinearLayoutManager).orientation
        )

        rvMain.addItemDecoration(dividerItemDecoration)

        // The first fill runs right away instead of waiting for the observers, which only deliver
        // once the view lifecycle has started.
        buildList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroyed fragment is no longer published.
        if (notificationFragment === this) notificationFragment = null
    }

    fun updateConnectionState(text: String) {
        // The field is written on the main thread, the same thread buildList reads it on. Without
        // an activity the update is dropped. A new state shows only at the next rebuild.
        activity?.runOnUiThread {
            connectionState = text
        }
    }

    companion object {
        /**
         * This is set in onViewCreated, so getInstance returns null before that point and after
         * onDestroy.
         */
        var notificationFragment: NotificationsFragment? = null
        fun getInstance(): NotificationsFragment?{
            return notificationFragment
        }
    }
}
