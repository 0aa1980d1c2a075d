/*
 * Each call builds a new factory, and new repositories under it, over the database from
 * AppDatabase.getInstance.
 */
package com.dalrafen.infotainment.da.proxy.utils

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.repository.FeedbackRepository
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository
import com.dalrafen.infotainment.da.proxy.repository.SdlEventsRepository
import com.dalrafen.infotainment.da.proxy.ui.feedback.FeedbackViewModelFactory
import com.dalrafen.infotainment.da.proxy.ui.notifications.NotificationsViewModelFactory
import com.dalrafen.infotainment.da.proxy.ui.profile.ProfileViewModelFactory

/**
 * Hands the screens the factories of their view models, built over the app's Room database.
 */
object Injector {

    /**
     * The profile factory takes the vehicle and user DAOs directly, with no repository between
     * them.
     */
    fun provideProfileViewModelFactory(context: Context): ViewModelProvider.Factory =
        AppDatabase.getInstance(context).let { ProfileViewModelFactory(it.vehicleDao(), it.userDao()) }

    /**
     * A fresh NotificationRepository per call keeps writes in order, because all instances write
     * through one shared serial dispatcher.
     */
    fun provideNotificationsViewModelFactory(context: Context): ViewModelProvider.Factory =
        NotificationsViewModelFactory(
            NotificationRepository(AppDatabase.getInstance(context).notificationDao()),
            SdlEventsRepository.createInstance()
        )

    /**
     * Needs no context, because the feedback repository is not built over the database.
     */
    fun provideFeedbackViewModelFactory(): ViewModelProvider.Factory =
        FeedbackViewModelFactory(FeedbackRepository())
}
