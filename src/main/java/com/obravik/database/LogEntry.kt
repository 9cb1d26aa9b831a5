package com.obravik.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the next key on insert.
 */
@Entity(tableName = "log_entry")
data class LogEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val text: String,
    val millisecond: Long
) {
    // Lớp này đại diện cho một mục log và có các thuộc tính tương ứng với cột trong bảng log_entry.
}
