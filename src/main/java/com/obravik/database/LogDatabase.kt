/*
 * Room database holding only the log_entry table at schema version 1, built once by getDatabase
 * and then shared.
 */
package com.obravik.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [LogEntry::class], version = 1)
abstract class LogDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao

    companion object {
        @Volatile
        private var INSTANCE: LogDatabase? = null
        fun getDatabase(context: Context): LogDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so a thread that waited while another built the
                // database returns that instance instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LogDatabase::class.java,
                    "log_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
