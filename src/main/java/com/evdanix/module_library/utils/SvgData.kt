package com.evdanix.module_library.utils

/**
 * An svg asset as getPathsFromSvgFile reads it: the size and scale of its <svg> element and its
 * paths in document order.
 */
data class SvgData(
    var width: Int = 0,
    var height: Int = 0,
    var scale: Float = 0f,
    val paths: ArrayList<SvgPath> = ArrayList()
)
