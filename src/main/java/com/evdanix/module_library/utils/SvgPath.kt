package com.evdanix.module_library.utils

import android.graphics.Path

/**
 * One <path> of an svg asset: its outline, its "type" and "index" attributes and its colours.
 */
data class SvgPath(
    val path: Path,
    val type: String,
    val index: Int,
    val fillColor: String,
    val strokeColor: String,
    val strokeWidth: Float
)
