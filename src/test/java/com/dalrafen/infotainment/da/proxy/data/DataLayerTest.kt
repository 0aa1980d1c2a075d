/*
 * Robolectric tests of the Room database through its DAOs and the vehicle and notification
 * repositories, plus Parcel and Gson reading of two model types. Each test takes the database
 * singleton for the test application and runs in runBlocking on the IO dispatcher, so DAO calls
 * stay off the main thread, where Room refuses them by default. Repository writes return jobs,
 * which the tests mostly join before reading back.
 */
package com.dalrafen.infotainment.da.proxy.data

import android.net.Uri
import android.os.Parcel
import com.google.gson.GsonBuilder
import org.robolectric.RuntimeEnvironment
import com.dalrafen.infotainment.da.proxy.data.db.AppDatabase
import com.dalrafen.infotainment.da.proxy.data.headUnitData.WebSocketRequest
import com.dalrafen.infotainment.da.proxy.data.headUnitData.WebSocketRequestDeserializer
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType
import com.dalrafen.infotainment.da.proxy.data.model.OtaOperateType
import com.dalrafen.infotainment.da.proxy.data.model.OtaUpdateType
import com.dalrafen.infotainment.da.proxy.data.model.SWMEvents
import com.dalrafen.infotainment.da.proxy.data.model.SdlApplication
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import com.dalrafen.infotainment.da.proxy.repository.NotificationRepository
import com.dalrafen.infotainment.da.proxy.repository.VehicleRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun close() {
        db.close()
        // Clearing the singleton after closing makes getInstance build a new database for the next
        // test instead of handing back the closed one.
        AppDatabase.instance = null
    }

    /**
     * Every vehicle is built with id 0, yet three rows are stored below, so the store assigns the
     * ids; a null connected time leaves the date null.
     */
    private fun vehicle(vin: String, connected: Long?) = Vehicle(0, "Baleno", "15", "2021", vin, "Delta",
        Uri.EMPTY, Uri.EMPTY, "SW1", "1.0", "HW1", "SER1", false, connected?.let { Date(it) }, false)

    private fun notification(vin: String, version: String) = Notification(0, "HU Update", "sub", "", NotificationType.OTA_UPDATE,
        0, "", version, "10", "", "", vin, OtaOperateType.CAN_DOWNLOAD, OtaUpdateType.NORMAL)

    @Test
    fun vehiclesAreStoredAndReadMostRecentlyConnectedFirst() = runBlocking(Dispatchers.IO) {
        val repository = VehicleRepository(db.vehicleDao())
        repository.addVehicle(vehicle("VIN-OLD", 1_000L)).join()
        repository.addVehicle(vehicle("VIN-NEVER", null).apply { imageLarge = null }).join()
        repository.addVehicle(vehicle("VIN-NEW", 5_000L)).join()

        // Order is by connected time, newest first, with the never-connected vehicle last: 5000,
        // then 1000, then null.
        assertEquals(listOf("VIN-NEW", "VIN-OLD", "VIN-NEVER"), db.vehicleDao().getAllRaw().map { it.vin })

        repository.updateSoftwareAvailable("VIN-OLD", true).join()
        // An update for a VIN that is not stored must change nothing and add no row, so the count
        // stays 3.
        repository.updateFileTransfer("VIN-UNKNOWN", true).join()
        val stored = repository.getByVIN("VIN-OLD")!!
        assertEquals(true, stored.updateAvailable)
        assertEquals("2021", stored.modelYear)
        assertEquals(3, db.vehicleDao().getAllRaw().size)
        // A null large image must be stored and read back as null.
        assertNull(repository.getByVIN("VIN-NEVER")!!.imageLarge)

        // Removal goes by the id read back from the store, not by VIN.
        repository.removeVehicle(stored.id).join()
        assertNull(repository.getByVIN("VIN-OLD"))
    }

    @Test
    fun notificationsAreFoundAndDeletedByVin() = runBlocking(Dispatchers.IO) {
        val repository = NotificationRepository(db.notificationDao())
        repository.insert(listOf(notification("VIN-A", "2.0"), notification("VIN-B", "3.0")))
        // a delete by VIN followed at once by an insert keeps the new row
        repository.deleteNotificationByVIN("VIN-A")
        repository.insert(notification("VIN-A", "2.1")).join()

        var found: Notification? = null
        // findByVin reports through a callback; joining its job makes sure the callback has run
        // before found is read.
        repository.findByVin("VIN-A") { found = it }.join()
        // The row found has version 2.1, so the earlier VIN-A row with 2.0 is gone and the new one
        // kept.
        assertEquals("2.1", found!!.version)
        assertEquals(NotificationType.OTA_UPDATE, found!!.type)

        repository.deleteNotificationByVIN("VIN-A").join()
        assertNull(repository.getByVIN("VIN-A"))
        assertEquals(listOf("VIN-B"), db.notificationDao().getAllRaw().map { it.vinNumber })
        var called = false
        // With no row for the VIN the callback is not called at all, rather than called with null.
        repository.findByVin("VIN-A") { called = true }.join()
        assertTrue(!called)

        // refreshing the list keeps the plain notifications (type 4) too
        repository.insert(notification("VIN-C", "1.0").copy(type = NotificationType.NOTIFICATION))
        repository.refreshLiveData().join()
        assertEquals(NotificationType.NOTIFICATION, repository.getByVIN("VIN-C")?.type)
    }

    @Test
    fun anUpdateOfApplicationsThatFailsKeepsTheStoredOnes() = runBlocking(Dispatchers.IO) {
        val dao = db.applicationDao()
        // the second application lacks its package name, so the insert fails
        val apps = GsonBuilder().create().fromJson("""[{"package":"a.one"},{"name":"Two"}]""", Array<SdlApplication>::class.java)
        dao.insert(apps[0])
        assertTrue(runCatching { dao.updateAll(apps.toList()) }.isFailure)
        assertEquals(listOf("a.one"), dao.getAllRaw().map { it.packageName })
    }

    @Test
    fun swmEventsAndRequestsWithoutBodyAreRead() {
        val parcel = Parcel.obtain()
        // Written to a Parcel and read back after resetting the position to 0, the event must keep
        // its progress value.
        SWMEvents("B2D_SCOMO_DL_PROGRESS", "40").writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals("40", SWMEvents.CREATOR.createFromParcel(parcel).downloadProgress)
        parcel.recycle()

        // With the custom deserializer, the value the JSON leaves out comes back null while the
        // empty query stays an empty map, and the whole request must equal the one built by hand.
        val gson = GsonBuilder().registerTypeAdapter(WebSocketRequest::class.java, WebSocketRequestDeserializer()).create()
        val get = gson.fromJson("""{"url":"/v","type":"GET","id":"7","headers":{"a":"b"},"query":{}}""", WebSocketRequest::class.java)
        assertEquals(WebSocketRequest("/v", hashMapOf("a" to "b"), "GET", null, hashMapOf(), "7"), get)
    }
}
