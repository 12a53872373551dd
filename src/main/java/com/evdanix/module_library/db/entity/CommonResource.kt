package com.evdanix.module_library.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The phonics common resources of one level. The server's list carries no id, so callers set id
 * to the level (list index + 1) before saving.
 */
@Entity
data class CommonResource(
        @PrimaryKey var id: Int,
        @ColumnInfo(name = "begin_video_bak_url") val beginVideoBakUrl: String,
        @ColumnInfo(name = "begin_video_url") val beginVideoUrl: String,
        @ColumnInfo(name = "letter_video_bak_url") val letterVideoBakUrl: String,
        @ColumnInfo(name = "letter_video_url") val letterVideoUrl: String,
        @ColumnInfo(name = "zip_url") val zipUrl: String
)
