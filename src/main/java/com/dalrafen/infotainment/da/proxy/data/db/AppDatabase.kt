/*
 * Declares the Room database that stores applications, templates, user, vehicles, events,
 * connection, notifications and OTA software update rows. Each table has a DAO getter, and Room
 * supplies the implementations. Column types that Room cannot store directly go through
 * Converters. getInstance builds the database lazily, once per process, and returns that same
 * object on every later call, so all callers share it.
 */
package com.dalrafen.infotainment.da.proxy.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase

import com.dalrafen.infotainment.da.proxy.data.model.Connection
import com.dalrafen.infotainment.da.proxy.data.model.Event
import com.dalrafen.infotainment.da.proxy.data.model.Notification
import com.dalrafen.infotainment.da.proxy.data.model.OTASoftwareUpdate
import com.dalrafen.infotainment.da.proxy.data.model.SdlApplication
import com.dalrafen.infotainment.da.proxy.data.model.Template
import com.dalrafen.infotainment.da.proxy.data.model.User
import com.dalrafen.infotainment.da.proxy.data.model.Vehicle

@Database(
    entities = [SdlApplication::class, Template::class,
        User::class, Vehicle::class, Event::class, Connection::class, Notification::class, OTASoftwareUpdate::class], version = 27, exportSchema = true
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun applicationDao(): ApplicationDao
    abstract fun templatesDao(): TemplateDao
    abstract fun userDao(): UserDao
    abstract fun vehicleDao(): VehicleDao
    abstract fun notificationDao(): NotificationDao
    abstract fun eventDao(): EventDao
    abstract fun connectionDao(): ConnectionDao
    abstract fun otaSoftwareUpdateDao(): OTASoftwareUpdateDao

    companion object {
        @Volatile
        internal var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance
                    ?: buildDatabase(context).also { instance = it }
            }


        private fun buildDatabase(context: Context): AppDatabase {
            // If the stored schema version differs from the declared one and no migration is
            // registered, fallbackToDestructiveMigration drops and recreates the tables, and the
            // stored rows are lost. The onCreate callback only calls the superclass.
            return Room.databaseBuilder(context, AppDatabase::class.java, "msil-capp-db")
                .fallbackToDestructiveMigration()
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                })
                .build()
        }
    }
}
