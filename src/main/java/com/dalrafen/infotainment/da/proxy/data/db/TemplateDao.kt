/*
 * Gives Room access to the templates table. Single and list inserts replace rows with the same
 * primary key. Deletes go by entity, by id list or by all rows, and updateAll swaps the whole
 * table contents.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.dalrafen.infotainment.da.proxy.data.model.Template

@Dao
interface TemplateDao {
    @Query("Select * from templates")
    fun getAll(): LiveData<List<Template?>>

    @Query("Select * from templates")
    fun getAllRaw(): List<Template>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(template: Template)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(templatesList: List<Template>)

    @Delete
    fun delete(template: Template)

    @Query("Delete from templates")
    fun deleteAll()

    /**
     * Null ids in the list match no row, because SQL IN never matches NULL.
     */
    @Query("Delete from templates where id in (:idList)")
    fun deleteByIds(idList: List<Int?>?)

    /**
     * Delete then insert in one transaction; a failure mid-way leaves the table as it was.
     */
    @Transaction
    fun updateAll(templatesList: List<Template>) {
        deleteAll()
        insert(templatesList)
    }


    /**
     * Reads all rows outside any transaction, then deletes and reinserts the same values inside
     * updateAll's transaction.
     */
    fun refreshValues() {
        updateAll(getAllRaw())
    }

}
