/*
 * Fetches per-level phonics resource records from the remote service, saves each one to the local
 * database, starts its zip download, and hands the caller the record for the requested level.
 * getCommonResources starts a network request only when no callback is pending. A later call made
 * while a request is in flight just replaces the pending callback and target level, so only the
 * latest caller is answered. getCommonResourcesWithCache reads the database on the IO dispatcher
 * and falls back to that request when no record is stored. getFormalLevel and getLevelInfo forward
 * each result's data to a success lambda.
 */
package com.evdanix.module_phonics.entrance.checkpoint

import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.CommonResource
import com.evdanix.module_library.decouple.CoroutineRemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.entrance.service.PhonicsLevelService
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhonicsLevelResources : CoroutineRemoteModel<PhonicsLevelService>() {

    /**
     * Non-null means a request is in flight. Every completion path resets it to null, so the next
     * call starts a fresh request.
     */
    private var commonResourcesRequestCallback: ((CommonResource?) -> Unit)? = null
    /**
     * 1-based level whose record is picked from the response list.
     */
    private var levelToGo = 1

    fun getCommonResources(level: Int = 1, callback: ((CommonResource?) -> Unit)? = null) {
        if (commonResourcesRequestCallback == null) {
            requestFactory.add(service.getCommonResources(), Consumer<Result<List<CommonResource>>> {
                it.data?.let { data ->
                    data.forEachIndexed { index, commonResource ->
                        commonResource.id = index + 1
                        // Each record is saved and downloaded in its own IO coroutine, so the
                        // callback below can run before those saves finish.
                        launch(Dispatchers.IO) {
                            val commonResourceDataDao = StarkidsDatabase.getInstance().commonResourceDataDao
                            commonResourceDataDao.save(commonResource)

                            PhonicsResourceManager.downloadResource(commonResource.zipUrl)
                        }
                    }
                    // getOrNull gives null when the level exceeds the list size, for example level
                    // 5 with three records.
                    commonResourcesRequestCallback?.invoke(data.getOrNull(levelToGo - 1))
                    commonResourcesRequestCallback = null
                } ?: run {
                    commonResourcesRequestCallback?.invoke(null)
                    commonResourcesRequestCallback = null
                }
            }).setShowLoading(false).subscribe(Consumer<NetError> {
                commonResourcesRequestCallback?.invoke(null)
                commonResourcesRequestCallback = null
            })
        }
        // The no-op object keeps the field non-null even without a callback, which still marks the
        // request as pending and blocks duplicate requests.
        commonResourcesRequestCallback = callback ?: NoopResourceCallback

        // This overwrites any earlier level, so the response serves only the most recent call's
        // level.
        levelToGo = level
    }

    private object NoopResourceCallback : ((CommonResource?) -> Unit) {
        override fun invoke(p1: CommonResource?) {
        }
    }

    /**
     * 用于获取基础内容的内容和数据从而使用getCommonResources方法对资源进行缓存
     */
    fun getCommonResourcesWithCache(level: Int, callback: (CommonResource?, CommonResourceData?) -> Unit) {
        launch(Dispatchers.IO) {
            val commonResource = StarkidsDatabase.getInstance().commonResourceDataDao.getRecord(level)

            val commonData = if (commonResource != null) {
                PhonicsResourceManager.getCommonResourceData(commonResource.zipUrl, level)
            } else {
                null
            }

            // Both branches call back on the main dispatcher. On a database miss the network path
            // always passes null data.
            withContext(Dispatchers.Main) {
                if (commonResource == null) {
                    getCommonResources(level) {
                        callback(it, null)
                    }
                } else {
                    callback(commonResource, commonData)
                }
            }

        }
    }

    fun getFormalLevel(success: (level: Int) -> Unit){
        requestFactory.add(service.formalLevel, FormalLevelConsumer(success)).setShowLoading(false).subscribe()
    }

    fun getLevelInfo(success: (testqId: Int) -> Unit){
        requestFactory.add(service.levelInfo, LevelInfoConsumer(success)).setShowLoading(false).subscribe()
    }

    private class FormalLevelConsumer internal constructor(private val success: (level: Int) -> Unit) :
        Consumer<Result<Int>> {

        override fun accept(t: Result<Int>) {
            handleResult(t)
        }

        private fun handleResult(value: Result<Int>) {
            // The result's data is passed on without a check.
            success(value.data)
        }
    }

    private class LevelInfoConsumer internal constructor(private val success: (level: Int) -> Unit) :
        Consumer<Result<Int>> {

        override fun accept(t: Result<Int>) {
            handleResult(t)
        }

        private fun handleResult(value: Result<Int>) {
            success(value.data)
        }
    }

    override fun getServiceClass(): Class<PhonicsLevelService> =
        PhonicsLevelService::class.java
}
