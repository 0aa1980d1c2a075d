/*
 * Gives Room access to ota_software_update, read as a single row. get emits null while the table
 * is empty, and getRaw returns null in that case. insert with REPLACE overwrites any row that
 * shares its primary key.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalrafen.infotainment.da.proxy.data.model.OTASoftwareUpdate

@Dao
interface OTASoftwareUpdateDao {
    @Query("Select * from ota_software_update limit 1")
    fun get(): LiveData<OTASoftwareUpdate?>

    @Query("Select * from ota_software_update limit 1")
    fun getRaw(): OTASoftwareUpdate?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(otaSoftwareUpdate: OTASoftwareUpdate)

    @Update
    fun update(otaSoftwareUpdate: OTASoftwareUpdate)

    @Query("Delete from ota_software_update")
    fun deleteAll()

}
