/*
 * Creates any missing parent directories of a file and returns the same file for chaining.
 */
package com.evdanix.module_library.utils.extensions

import java.io.File

/**
 * 保证文件的父目录已经创建
 */
fun File.insureParentFileCreated() = apply {
    if (!parentFile.exists()) {
        parentFile.mkdirs()
    }
}
