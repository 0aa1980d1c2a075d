package com.dalrafen.infotainment.da.proxy.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.dalrafen.infotainment.da.proxy.data.db.NotificationDao
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Repository over NotificationDao, in the manner of VehicleRepository: every write runs as a
 * coroutine and returns its Job. All instances share one serial dispatcher, so a delete by VIN
 * followed by an insert (even from two instances) reaches the table in that order.
 */
class NotificationRepository(private val notificationDao: NotificationDao) : CoroutineScope {
    /**
     * With SupervisorJob, one failing write does not cancel the scope, and later writes still run.
     * This class never cancels the scope.
     */
    override val coroutineContext: CoroutineContext = serialDispatcher + SupervisorJob()

    /**
     * Null entries are dropped from the list. The !! throws if the DAO returns no LiveData at all.
     */
    fun getNotificationsList(): LiveData<List<Notification>> =
        Transformations.map(notificationDao.getAll()!!) { it.filterNotNull() }

    fun insert(notification: Notification) = launch { notificationDao.insert(notification) }

    fun insert(notifications: List<Notification>) = launch { notificationDao.insert(notifications) }

    fun update(notification: Notification) = launch { notificationDao.update(notification) }

    fun delete(notification: Notification) = launch { notificationDao.delete(notification) }

    fun deleteAll() = launch { notificationDao.deleteAll() }

    fun deleteNotificationByVIN(vin: String) = launch { notificationDao.deleteByVIN(vin) }

    /**
     * The callback runs on the repository's thread, and only when a notification of that VIN exists.
     */
    fun findByVin(vin: String, callback: (Notification) -> Unit) = launch {
        // When the VIN has no notification, nothing is called.
        notificationDao.getByVIN(vin)?.let(callback)
    }

    /**
     * Runs the query on the caller's thread and blocks it until the DAO returns.
     */
    fun getByVIN(vin: String): Notification? = notificationDao.getByVIN(vin)

    /**
     * This runs on the same serial dispatcher, so it comes after every write queued before it.
     */
    fun refreshLiveData() = launch { notificationDao.refreshValues() }

    companion object {
        /**
         * This gives one task at a time on the IO threads, taken in the order submitted, and it is
         * shared by every instance.
         */
        private val serialDispatcher = Dispatchers.IO.limitedParallelism(1)
    }
}
