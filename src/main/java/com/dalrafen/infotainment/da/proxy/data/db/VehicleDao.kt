/*
 * Gives Room access to the vehicle table, with lookup by VIN, deletes by entity, by id or by all
 * rows, and whole-table replacement through updateAll.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalrafen.infotainment.da.proxy.data.model.Vehicle

@Dao
interface VehicleDao {
    @Query("Select * from vehicle")
    fun getAll(): LiveData<List<Vehicle>>

    @Query("Select * from vehicle")
    fun getAllRaw(): List<Vehicle>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicle: Vehicle)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicles: List<Vehicle>)

    @Update
    fun update(vehicle: Vehicle)

    @Delete
    fun delete(vehicle: Vehicle)

    @Query("Delete from vehicle where id = :vehicleId")
    fun deleteById(vehicleId: Int)

    @Query("Delete from vehicle")
    fun deleteAll()

    @Query("Select * from vehicle where vin = :vehicleVin limit 1")
    fun findByVin(vehicleVin: String?): Vehicle?

    fun updateAll(updateList: List<Vehicle>) {
        // deleteAll and insert run as separate calls here, without the @Transaction that the other
        // DAOs use. Rows absent from updateList are gone once this returns.
        deleteAll()
        insert(updateList)
    }


    /**
     * Reads all rows, then deletes them and inserts them again unchanged.
     */
    fun refreshValues() {
        updateAll(getAllRaw())
    }

}
