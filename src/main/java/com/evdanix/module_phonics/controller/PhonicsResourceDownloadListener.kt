/*
 * Callbacks for a resource download's progress, completion and failure.
 */
package com.evdanix.module_phonics.controller

interface PhonicsResourceDownloadListener {
    fun onComplete()
    fun onProgressUpdate(progress: Int)
    fun onError()
}
