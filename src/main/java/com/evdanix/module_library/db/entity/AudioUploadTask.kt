package com.evdanix.module_library.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recording still waiting for its upload. An id of 0 lets SQLite assign the next row id.
 */
@Entity
data class AudioUploadTask(
        val playId: Int,
        val type: Int,
        @ColumnInfo(name = "file_name") val fileName: String,
        @ColumnInfo(name = "file_path") val filePath: String,
        @PrimaryKey(autoGenerate = true) val id: Int = 0,
        @ColumnInfo(name = "attempts_count") val attemptsCount: Int = 0
)
