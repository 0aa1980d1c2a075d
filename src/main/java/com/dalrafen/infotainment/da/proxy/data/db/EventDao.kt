/*
 * Gives Room access to the event table. Both reads list the newest id first, and inserts replace
 * any row with the same primary key.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalrafen.infotainment.da.proxy.data.model.Event

@Dao
interface EventDao {
    /**
     * Both reads leave out rows whose event_type column holds 9, though deleteAll still removes
     * them.
     */
    @Query("Select * from event where event_type != 9 order by id desc")
    fun getAll(): LiveData<List<Event>?>

    @Query("Select * from event where event_type != 9 order by id desc")
    fun getAllRaw(): List<Event>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(trackedEvent: Event)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(trackedEventsList: List<Event>)

    @Delete
    fun delete(event: Event)

    @Query("Delete from event")
    fun deleteAll()
}
