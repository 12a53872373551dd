/*
 * Downloads phonics zip packages keyed by their relative url, reports progress to listeners
 * registered per url, and unzips and parses a finished package's JSON into a PhonicsResourceData
 * kept in memory. downloadResource registers a ProgressUpdateCallback and enqueues at most one
 * DownloadTask per url, tagging it with the url. The shared downloadListener turns bytes into a
 * percent and, at the end, drops the task and sends 101 for completion or Int.MIN_VALUE for
 * failure. getResourceData returns cached data, or null while that url is still downloading, and
 * otherwise parses the file found on disk.
 */
package com.evdanix.module_phonics.controller

import android.util.SparseArray
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.download.AbstractSpeedDownloadListener
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.FileUtils
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.CommonResourceL1Data
import com.evdanix.module_phonics.bean.CommonResourceL2Data
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.cause.EndCause
import java.io.File

object PhonicsResourceManager {
  // Tag key under which the zip url is stored on a download task
  private const val URL_TAG = 288999
  // 30 days in milliseconds
  private const val CACHE_TIME = 2592000000L
  private val TAG by lazy {
    javaClass.simpleName
  }
  /**
   * Guarded by locking on itself; a callback is removed once it reports true from
   * onProgressUpdate.
   */
  private val progressCallbacks = ArrayList<ProgressUpdateCallback>()
  /**
   * Holding a url here means its download is still running; getResourceData returns null for it
   * until taskEnd removes it.
   */
  private val downloadTasks = HashMap<String, DownloadTask>()
  private val resourceDataMap = HashMap<String, PhonicsResourceData>()
  /**
   * Maps a common-resource level to the zip url recorded for it.
   */
  private val commonResourceKeys = SparseArray<String>()
  private val downloadListener: AbstractSpeedDownloadListener = object : AbstractSpeedDownloadListener() {
    override fun progress(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
      // An unknown or zero total length is skipped so the percent never divides by zero; for
      // example, 512 of 2048 bytes gives 25.
      if (task.info != null && task.info!!.totalLength > 0) {
        val path = task.getTag(URL_TAG).toString()
        notifyProgress(path, (currentOffset * 100.0f / task.info!!.totalLength).toInt())
      }
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {
      // The task is removed before listeners are notified, so a listener that calls
      // getResourceData on completion is not told the download is still running.
      synchronized(downloadTasks) {
        val key = task.getTag(URL_TAG)
        downloadTasks.remove(key)
      }
      if (cause === EndCause.COMPLETED) {
        LogUtil.logWarn(TAG, "Download COMPLETED")
        // 101 is above any percent, and ProgressUpdateCallback treats it as completion; any
        // negative value, such as Int.MIN_VALUE, is treated as an error.
        notifyProgress(task.getTag(URL_TAG).toString(), 101)
      } else {
        LogUtil.logWarn(TAG, "Download error: " + task.info?.url + cause)
        notifyProgress(task.getTag(URL_TAG).toString(), Int.MIN_VALUE)
      }
    }
  }

  private fun notifyProgress(path: String, progress: Int) {
    synchronized(progressCallbacks) {
      // Finished callbacks are collected first and removed after the loop, so the list is not
      // changed while it is being iterated.
      val delCallbacks = ArrayList<ProgressUpdateCallback>()
      for (callback in progressCallbacks) {
        if (callback.onProgressUpdate(path, progress)) {
          delCallbacks.add(callback)
        }
      }
      progressCallbacks.removeAll(delCallbacks)
    }
  }

  private fun addCallback(path: String, callback: PhonicsResourceDownloadListener?) {
    synchronized(progressCallbacks) { progressCallbacks.add(ProgressUpdateCallback(path, callback)) }
  }

  /**
   * 下载一个资源
   *
   * @param zipUrl 要下载的zip包url链接
   */
  fun downloadResource(zipUrl: String, listener: PhonicsResourceDownloadListener? = null) {
    val parentFile = File(StoragePaths.phonicsResourceDir)
    if (!parentFile.exists()) {
      parentFile.mkdirs()
    }
    val key = zipUrl
    // Drops everything up to and including the first "/", so "res/a.zip" is saved as "a.zip"; with
    // no slash, the whole url is kept.
    val pathRight = key.substring(key.indexOf("/") + 1)
    // The callback is registered even when a task for this url already exists, so each listener is
    // notified by the one shared task.
    addCallback(zipUrl, listener)
    synchronized(downloadTasks) {
      if (!downloadTasks.containsKey(key)) {
        val url = ServiceParams.joinUrl(key)
        // The relative key becomes a full url, and an already completed file is passed over rather
        // than downloaded again.
        val task = DownloadTask.Builder(url, parentFile)
            .setFilename(pathRight)
            .setMinIntervalMillisCallbackProcess(100)
            .setPassIfAlreadyCompleted(true)
            .build()
        downloadTasks[key] = task
        task.addTag(URL_TAG, key)
        task.enqueue(downloadListener)
      }
    }
  }


  /**
   * 获取一个已下载好的常用资源，必须要下载完成并解析完之后才可以获取，否则返回null
   *
   * @param level 常用级别
   * @return 返回级别的对应数据, 否则返回null
   */
  fun getCommonResourceData(level: Int): CommonResourceData? {
    val key = commonResourceKeys[level];
    if (!key.isNullOrEmpty()) {
      // Level 1 parses as L1 data; every other level parses as L2 data.
      return if (level != 1) {
        getResourceData(key, CommonResourceL2Data::class.java)
      } else {
        getResourceData(key, CommonResourceL1Data::class.java)
      }
    }
    return null;
  }

  /**
   * 缓存一个级别的常用语资源
   */
  fun getCommonResourceData(zipUrl: String, level: Int): CommonResourceData? {
    // The level-to-url mapping is recorded first, so later calls to getCommonResourceData(level)
    // find this url.
    commonResourceKeys.put(level, zipUrl)
    return getCommonResourceData(level)
  }

  /**
   * 获取一个已下载好的资源，必须要下载完成并解析完之后才可以获取，否则返回null
   *
   * @param zipUrl 已经下载好了的zie包的网络url部分
   * @return 返回已经解析好的资源，如果还没有解析好或者是出现错误，则返回null
   */
  fun <T : PhonicsResourceData> getResourceData(zipUrl: String, clazz: Class<T>): T? {
    val key = zipUrl
    if (key.isEmpty()) {
      return null
    }
    if (resourceDataMap.containsKey(key)) {
      // 已有数据，直接返回
      val data = resourceDataMap[key]
      // Cached data of a different class falls through, is parsed again, and replaces the cached
      // entry.
      if (data?.javaClass == clazz) {
        return data as T
      }
    } else {
      if (downloadTasks.containsKey(key)) {
        // 正在下载，需要等待数据下载完成
        return null;
      }
    }


    // 进行对应文件路径的获取
    val pathRight = key.substring(key.indexOf("/") + 1)
    val targetPath = StoragePaths.phonicsResourceDir + File.separator + pathRight
    val zipFile = File(targetPath)

    // 解析已下载好的文件
    val data: T? = if (zipFile.exists()) {
      parseResourceData(zipFile, clazz)
    } else {
      null
    }
    if (data != null) {
      resourceDataMap[key] = data
    }
    // Runs on every lookup that reaches disk, pruning files in the resource directory with
    // CACHE_TIME.
    FileUtils.cleanCache(StoragePaths.phonicsResourceDir, CACHE_TIME, 200)
    return data
  }

  private fun <T : PhonicsResourceData> parseResourceData(zipFile: File, tClass: Class<T>): T? {
    return try {
      if (zipFile.exists()) {
        // The files are unzipped next to the zip, into a folder named up to the first dot, so
        // "a.zip" goes to "a"; a name with no dot throws and ends in the catch below.
        val targetPath = StoragePaths.phonicsResourceDir + File.separator + zipFile.name.substring(0, zipFile.name.indexOf("."))
        val result = FileUtils.unzip(zipFile, targetPath)
        if (result) {
          // 在根据json解析出来
          val json = FileUtils.readFile(targetPath + File.separator + "naturalSpell.json")
          LogUtil.logTaggedDebug("资源json: " + tClass.simpleName, json)
          if (json != null) {
            val data = Gson().fromJson(json, tClass)
            data.initData(targetPath)
            return data
          }
        } else {
          // A zip that fails to unzip is deleted, so lookups return null until the file is
          // downloaded again.
          zipFile.delete()
        }
      }
      null
    } catch (e: Exception) {
      ExceptionUtil.logException(e)
      zipFile.deleteOnExit()
      null
    }
  }

  /**
   * 清除资源缓存
   */
  fun releaseCachedResource() {
    // Only the in-memory data is dropped; files on disk stay and are parsed again on the next
    // lookup.
    resourceDataMap.clear()
  }

}
