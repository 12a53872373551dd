/*
 * Room access to the PhonicsResource table: whole lists are stored, and one row is looked up by
 * its full key.
 */
package com.evdanix.module_library.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evdanix.module_library.db.entity.PhonicsResource

@Dao
interface PhonicsResourceDao {

    /**
     * With REPLACE, a row whose plate, content and template match a stored row overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(data: List<PhonicsResource>)

    /**
     * All three key columns are matched, so at most one row comes back; null when none does.
     */
    @Query("SELECT * FROM PhonicsResource WHERE plate = :plate AND content = :content AND template = :template")
    fun getRecord(plate: String, content: Int, template: String): PhonicsResource?
}
