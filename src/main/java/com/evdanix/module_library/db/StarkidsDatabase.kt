package com.evdanix.module_library.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.db.dao.AudioUploadTaskDao
import com.evdanix.module_library.db.dao.CommonResourceDao
import com.evdanix.module_library.db.dao.PhonicsResourceDao
import com.evdanix.module_library.db.entity.AudioUploadTask
import com.evdanix.module_library.db.entity.CommonResource
import com.evdanix.module_library.db.entity.PhonicsResource

/**
 * The app's one Room database (StarkidsDatabase_Impl). Its DAOs block, so they are called off the
 * main thread.
 */
@Database(entities = [AudioUploadTask::class, CommonResource::class, PhonicsResource::class], version = 2)
abstract class StarkidsDatabase : RoomDatabase() {

    abstract val audioUploadTaskDao: AudioUploadTaskDao

    abstract val commonResourceDataDao: CommonResourceDao

    abstract val phonicsResourceDataDao: PhonicsResourceDao

    /**
     * RoomDatabase declares this abstract and the Impl leaves it out: every row of the three
     * tables is deleted in one transaction.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        runInTransaction {
            val db = openHelper.writableDatabase
            db.execSQL("DELETE FROM `AudioUploadTask`")
            db.execSQL("DELETE FROM `CommonResource`")
            db.execSQL("DELETE FROM `PhonicsResource`")
        }
    }

    companion object {
        private const val DATABASE_NAME = "starkids.db"

        @Volatile
        private var instance: StarkidsDatabase? = null

        /**
         * Built once from the Application that ApplicationProxy holds. There is no migration to
         * version 2, so an older file is dropped and created again.
         */
        @JvmStatic
        fun getInstance(): StarkidsDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(ApplicationProxy.appInstance, StarkidsDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
        }
    }
}
