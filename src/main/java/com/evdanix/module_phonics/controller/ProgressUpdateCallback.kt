/*
 * Filters progress events by url and forwards them to a weakly held listener. A return value of
 * true tells the manager to drop this wrapper.
 */
package com.evdanix.module_phonics.controller

import java.lang.ref.WeakReference

/**
 * 封装的下载进度更新回调
 *
 */
internal class ProgressUpdateCallback(val path: String, callback: PhonicsResourceDownloadListener?) {
  private var callbackReference = WeakReference<PhonicsResourceDownloadListener?>(callback)
  fun onProgressUpdate(path: String?, progress: Int): Boolean {
    if (path == this.path) {
      // Negative values mean error, 0 to 100 are percents, and values above 100 mean completion.
      if (progress < 0) {
        this.callbackReference.get()?.onError()
        return true
      } else if (progress <= 100) {
        this.callbackReference.get()?.onProgressUpdate(progress)
      } else if (progress > 100) {
        this.callbackReference.get()?.onComplete()
        return true
      }
    }
    // Wrappers whose listener has been collected are removed.
    return this.callbackReference.get() == null
  }


}
