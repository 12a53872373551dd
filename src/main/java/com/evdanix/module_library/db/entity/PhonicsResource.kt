package com.evdanix.module_library.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A game resource of a planet. Rows are keyed by plate, content and template; callers set plate
 * before saving.
 */
@Entity(primaryKeys = ["plate", "content", "template"])
data class PhonicsResource(
        val id: Int,
        var plate: String,
        val content: Int,
        val template: String,
        @ColumnInfo(name = "video_bak_url") val videoBakUrl: String,
        @ColumnInfo(name = "video_url") val videoUrl: String,
        @ColumnInfo(name = "can_get_star_num") val canGetStarNum: Int,
        @ColumnInfo(name = "zip_url") val zipUrl: String
)
