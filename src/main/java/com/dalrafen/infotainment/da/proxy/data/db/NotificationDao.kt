/*
 * Gives Room access to the notification table, with lookups and deletes by VIN, id list or type.
 * updateAll swaps the whole table contents, and refreshValues re-inserts rows over themselves with
 * REPLACE.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.NotificationType

@Dao
interface NotificationDao {
    /**
     * Unlike getAllRaw, this includes rows whose notification_type is 4.
     */
    @Query("Select * from notification")
    fun getAll(): LiveData<List<Notification?>>?

    @Query("Select * from notification where vin = :vin limit 1")
    fun getByVIN(vin: String?): Notification?

    @Query("Select * from notification where notification_type != 4")
    fun getAllRaw(): List<Notification>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(notification: Notification)

    @Delete
    fun delete(notification: Notification)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notification: Notification)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notifications: List<Notification>)

    /**
     * The type reaches SQL through Converters as its ordinal. A null type matches no rows, because
     * = NULL is never true in SQL.
     */
    @Query("Delete from notification where notification_type = :type")
    fun deleteByType(type: NotificationType?)

    @Query("Delete from notification where id in (:idList)")
    fun deleteByIds(idList: List<Int?>?)

    /**
     * Removes every row for that VIN, while getByVIN returns only one of them.
     */
    @Query("Delete from notification where vin = :vin")
    fun deleteByVIN(vin: String?)

    @Query("Delete from notification")
    fun deleteAll()

    /**
     * Clears the whole table first; ids absent from updateList are gone afterwards. Delete and
     * insert run in one transaction.
     */
    @Transaction
    fun updateAll(updateList: List<Notification>) {
        deleteAll()
        insert(updateList)
    }

    /**
     * Writes every non-type-4 row again with the same values; type 4 notifications stay as they are.
     */
    fun refreshValues() {
        insert(getAllRaw())
    }

}
