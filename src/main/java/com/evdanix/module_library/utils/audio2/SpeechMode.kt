/*
 * Three speeds, from normal to the slowest.
 */
package com.evdanix.module_library.utils.audio2

/**
 * 语速：自动停止前等待的静音时长随之变长
 */
enum class SpeechMode {
    Normal, Slow, Slower
}
