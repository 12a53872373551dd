/*
 * Room DAO for the AudioUploadTask table: insert, delete, update and read every row. Each call
 * blocks.
 */
package com.evdanix.module_library.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.evdanix.module_library.db.entity.AudioUploadTask

@Dao
interface AudioUploadTaskDao {

    /**
     * With the default conflict strategy, inserting an existing primary key throws.
     */
    @Insert
    fun insert(vararg taskList: AudioUploadTask)

    @Delete
    fun delete(task: AudioUploadTask)

    @Update
    fun update(vararg taskList: AudioUploadTask)

    @Query("SELECT * FROM AudioUploadTask")
    fun getAll(): List<AudioUploadTask>
}
