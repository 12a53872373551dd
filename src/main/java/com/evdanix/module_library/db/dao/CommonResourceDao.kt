/*
 * Room access to the CommonResource table: whole rows are written, and one is read back by its id.
 */
package com.evdanix.module_library.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evdanix.module_library.db.entity.CommonResource

@Dao
interface CommonResourceDao {

    /**
     * With REPLACE, saving an id that is already stored overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg data: CommonResource)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM CommonResource WHERE id = :id")
    fun getRecord(id: Int): CommonResource?
}
