/*
 * Gives the app one entry point for reading and changing stored vehicles through VehicleDao. Most
 * methods launch a coroutine in the repository's own scope on Dispatchers.Default and return its
 * Job, so callers don't block and get results only through callbacks or the vehicles LiveData. The
 * per-VIN flag updates read a row, change one field and write it back. getByVIN is the only lookup
 * that runs on the caller's thread.
 */
package com.dalrafen.infotainment.da.proxy.repository

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.dalrafen.infotainment.da.proxy.data.db.VehicleDao
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class VehicleRepository(private val vehicleDao: VehicleDao) : CoroutineScope {
    override
    /**
     * One SupervisorJob for the whole repository: a failure in one launched block does not cancel
     * the others or later launches.
     */
    val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()

    /**
     * Each read calls getAll() again instead of keeping one LiveData instance.
     */
    val vehicles: LiveData<List<Vehicle>>
        get() = vehicleDao.getAll()

    fun addVehicle(vehicle: Vehicle) = launch {
        withContext(coroutineContext) {
            vehicleDao.insert(vehicle)
        }
    }


    fun addVehicles(vehicles: List<Vehicle>) = launch {
        withContext(coroutineContext) {
            vehicleDao.insert(vehicles)
        }
    }

    fun update(vehicle: Vehicle) = launch {
        withContext(coroutineContext) {
            vehicleDao.update(vehicle)
        }
    }

    /**
     * If no row has this VIN, findByVin yields null and nothing is written. The flag is set on the
     * loaded object, so every other column is written back with its stored value.
     */
    fun updateFileTransfer(vin: String, transferred: Boolean) = launch {
        withContext(coroutineContext) {
            val vehicle = vehicleDao.findByVin(vin)
            vehicle?.fileTransferred = transferred

            if (vehicle != null) {
                vehicleDao.update(vehicle)
            }
        }
    }


    fun updateSoftwareAvailable(vin: String, available: Boolean) = launch {
        withContext(coroutineContext) {
            val vehicle = vehicleDao.findByVin(vin)
            vehicle?.updateAvailable = available

            if (vehicle != null) {
                vehicleDao.update(vehicle)
            }
        }
    }

    /**
     * The callback runs on a Dispatchers.Default thread, not the main thread, and receives null
     * when no row matches.
     */
    fun findByVin(vin: String, callback: (Vehicle?) -> Unit) = launch {
        withContext(coroutineContext) {
            val vehicle = vehicleDao.findByVin(vin)
            callback(vehicle)
        }
    }

    /**
     * This calls the DAO directly on the caller's thread and returns its result.
     */
    fun getByVIN(vin: String): Vehicle? = vehicleDao.findByVin(vin)

    fun removeVehicle(vehicleId: Int) = launch {
        withContext(coroutineContext) {
            vehicleDao.deleteById(vehicleId)
        }
    }

    fun removeAllVehicles() = launch {
        withContext(coroutineContext) {
            vehicleDao.deleteAll()
        }
    }

    fun refreshLiveData() = launch {
        withContext(coroutineContext) {
            vehicleDao.refreshValues()
        }
    }

    fun duplicateVehicleRegDataCheck(vin: String, duplicateCallback: (Boolean) -> Unit) =
        launch {
            withContext(coroutineContext) {

                // For an empty VIN the callback is never called. Otherwise it gets true if any
                // stored vin equals it exactly: "ABC" checked against stored "ABC" and "XYZ" gives
                // true.
                if (vin.isNotEmpty()) {
                    val vehicleList = vehicleDao.getAllRaw()
                    duplicateCallback(vehicleList.any { it.vin == vin })
                }
            }
        }


    fun vehicleRegistrationCheck(registeredVin: String?, lifecycleOwner: LifecycleOwner, registered: (Boolean) -> Unit) =
        launch {
            // LiveData observers must be registered on the main thread. Because a null
            // registeredVin is compared with ==, it matches only a null vin.
            withContext(Dispatchers.Main) {
                vehicles.observeOnce(lifecycleOwner) { vehicleList ->
                    registered(vehicleList.any { item -> item.vin == registeredVin })
                }
            }
        }

    companion object {
        private val TAG = VehicleRepository::class.java.name

        const val MODEL = "Model1"
        const val VARIANT = "Variant1"
        const val MODEL_YEAR = "2021"
        const val TEST_VIN = "MA3JMT31SLG322242"
        const val TEST_REGISTRATION = "KA03MZ8542"
    }
}
