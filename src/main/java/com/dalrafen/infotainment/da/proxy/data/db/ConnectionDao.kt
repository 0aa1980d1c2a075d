/*
 * Gives Room access to the connection table, read as a single row. get observes it, getRaw reads
 * it once, and connectionSuccessful sets both of its status flags.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.dalrafen.infotainment.da.proxy.data.model.Connection

@Dao
interface ConnectionDao {
    @Query("Select * from connection limit 1")
    fun get(): LiveData<Connection?>

    @Query("Select * from connection limit 1")
    fun getRaw(): Connection

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(connection: Connection)

    @Update
    fun update(connection: Connection)

    @Query("Delete from connection")
    fun deleteAll()

    @Transaction
    fun connectionSuccessful() {
        getRaw().run {
            btConnectionStatus = true
            wifiConnectionStatus = true
            update(this)
        }
    }
}
