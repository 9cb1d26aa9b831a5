/*
 * Room access object for the log_entry table, with every call a suspend function. Both queries
 * list rows newest first by millisecond. searchLogsByText hands its argument straight to LIKE, so
 * callers add any % wildcards.
 */
package com.obravik.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LogDao {
    @Insert
    suspend fun insertLog(logEntry: LogEntry)

    @Query("SELECT * FROM log_entry ORDER BY millisecond DESC")
    suspend fun getAllLogs(): List<LogEntry>

    @Delete
    suspend fun deleteLog(logEntry: LogEntry)

    @Query("DELETE FROM log_entry")
    suspend fun deleteAllLogs()

    @Query("SELECT * FROM log_entry WHERE text LIKE :searchText ORDER BY millisecond DESC")
    suspend fun searchLogsByText(searchText: String): List<LogEntry>

}
