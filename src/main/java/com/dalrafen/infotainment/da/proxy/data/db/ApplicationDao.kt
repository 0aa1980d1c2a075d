/*
 * Gives Room access to the applications table, where rows are matched by package name and carry a
 * nullable number used as the display order. updateAll rebuilds the table and carries over each
 * known package's stored number. updateAllOrders only changes numbers. The LiveData queries emit
 * again after these writes.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.dalrafen.infotainment.da.proxy.data.model.SdlApplication

@Dao
interface ApplicationDao {
    @Query("SELECT * FROM applications WHERE package_name = :packageName LIMIT 1")
    fun findByPackageName(packageName: String): SdlApplication?

    @Query("Select * from applications where number Is not Null and number > -2 order by number asc")
    fun getOrdered(): LiveData<List<SdlApplication>?>

    /**
     * Unlike getOrdered, this returns every row whatever its number, null included.
     */
    @Query("Select * from applications")
    fun getAll(): LiveData<List<SdlApplication>?>

    @Query("Select * from applications")
    fun getAllRaw(): List<SdlApplication>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(apps: List<SdlApplication>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(app: SdlApplication)

    @Query("Delete from applications")
    fun deleteAll()

    @Query("UPDATE applications SET number = :order WHERE package_name = :packageName")
    fun updateOrder(packageName: String?, order: Int)

    /**
     * Issues one UPDATE per entry, with no shared transaction. A null number is stored as
     * Int.MAX_VALUE, which still passes getOrdered's filter and sorts last.
     */
    fun updateAllOrders(updateList: List<SdlApplication>) {
        for (application in updateList)
            updateOrder(application.packageName, application.number ?: Int.MAX_VALUE)
    }

    // Keeps the stored order of known packages; unknown ones go to the end.
    @Transaction
    fun updateAll(updateList: List<SdlApplication>) {
        val appCursor = getAllRaw()

        val orderMap = appCursor.associate {
            Pair(it.packageName, it.number)
        }

        // Example: with a=1 and b=2 stored, the list [b, c] gives b=2 and c=Int.MAX_VALUE, and a
        // disappears after the delete. A stored null number also maps to Int.MAX_VALUE. The
        // caller's objects are changed in place.
        updateList.forEach {
            it.number = orderMap[it.packageName] ?: Int.MAX_VALUE
        }

        // Delete and insert run in one transaction, so a failing insert leaves the table as it was.
        deleteAll()
        insert(updateList)
    }

    /**
     * Feeds the current rows back through updateAll, so the only change is that null numbers
     * become Int.MAX_VALUE.
     */
    fun refreshValues() {
        updateAll(getAllRaw())
    }

}
