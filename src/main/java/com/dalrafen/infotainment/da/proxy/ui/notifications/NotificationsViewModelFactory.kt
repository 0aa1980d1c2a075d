/*
 * Builds a NotificationsViewModel over the two repositories it was given, for any requested class.
 */
package com.dalrafen.infotainment.da.proxy.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository
import com.dalrafen.infotainment.da.proxy.repository.SdlEventsRepository

class NotificationsViewModelFactory(
    private val notificationRepository: NotificationRepository,
    private val sdlEventsRepository: SdlEventsRepository
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast is not checked here: a caller asking for another ViewModel type gets a
     * ClassCastException where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
        NotificationsViewModel(notificationRepository, sdlEventsRepository) as T
}
