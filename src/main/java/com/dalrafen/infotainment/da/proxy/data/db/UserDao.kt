/*
 * Gives Room access to the user table, read as a single row. loginCompleted marks that row as
 * logged in.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.dalrafen.infotainment.da.proxy.data.model.User

@Dao
interface UserDao {
    @Query("Select * from user limit 1")
    fun get(): LiveData<User?>

    @Query("Select * from user limit 1")
    fun getRaw(): User

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: User)

    @Update
    fun update(user: User)

    @Query("Delete from user")
    fun deleteAll()

    @Transaction
    fun loginCompleted() {
        getRaw().run {
            isLogged = true
            update(this)
        }
    }
}
