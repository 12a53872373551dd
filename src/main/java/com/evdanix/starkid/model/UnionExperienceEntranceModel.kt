/*
 * Fetches per-level common resources from a remote service, saves each one in the local database
 * and starts its download, then hands one level's entry to a caller. getCommonResourcesWithCache
 * first reads the database and phonics data on the IO dispatcher, switches to Main, and only calls
 * getCommonResources when no record exists. The callback field doubles as a pending-request flag,
 * so later calls while a request is pending replace the callback and level instead of issuing
 * another request. Callers get null when the body is missing or the request fails.
 */
package com.evdanix.starkid.model

import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.CommonResource
import com.evdanix.module_library.decouple.CoroutineRemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.starkid.model.inter.UnionExperienceEntranceService
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnionExperienceEntranceModel : CoroutineRemoteModel<UnionExperienceEntranceService>() {

    /**
     * Null means no request is pending; any non-null value, even an empty lambda, marks one as
     * pending and is cleared after it is invoked.
     */
    private var commonResourcesRequestCallback: ((CommonResource?) -> Unit)? = null

    /**
     * Read only when the response arrives, so the level from the last call made before then wins.
     */
    private var levelToGo = 1

    fun getCommonResources(level: Int = 1, callback: ((CommonResource?) -> Unit)? = null) {
        // A request is only started when none is pending; otherwise the pending one picks up the new callback and level.
        if (commonResourcesRequestCallback == null) {
            requestFactory.add(service.commonResources(), Consumer<Result<List<CommonResource>>> { result ->
                val resourceList = result.data ?: run {
                    commonResourcesRequestCallback?.let { it(null) }
                    commonResourcesRequestCallback = null
                    return@Consumer
                }
                resourceList.forEachIndexed { index, resource ->
                    resource.id = index + 1
                    launch(Dispatchers.IO) {
                        StarkidsDatabase.getInstance().commonResourceDataDao.save(resource)
                        PhonicsResourceManager.downloadResource(resource.zipUrl)
                    }
                }
                // The list holds one entry a level, from level 1.
                commonResourcesRequestCallback?.let { it(resourceList[levelToGo - 1]) }
                commonResourcesRequestCallback = null
            }).setShowLoading(false).subscribe(Consumer<NetError> {
                commonResourcesRequestCallback?.let { it(null) }
                commonResourcesRequestCallback = null
            })
        }
        // Storing an empty lambda for a null callback keeps the field non-null, so a second call
        // still waits on this request.
        this.commonResourcesRequestCallback = callback ?: {}
        this.levelToGo = level
    }

    fun getCommonResourcesWithCache(level: Int, callback: (CommonResource?, CommonResourceData?) -> Unit) {
        launch(Dispatchers.IO) {
            val resourceInDB = StarkidsDatabase.getInstance().commonResourceDataDao.getRecord(level)
            var resourceInPhonics: CommonResourceData? = null
            resourceInDB?.let {
                resourceInPhonics = PhonicsResourceManager.getCommonResourceData(it.zipUrl, level)
            }
            withContext(Dispatchers.Main) {
                // On a database miss the network result is passed on, with null phonics data.
                if (resourceInDB == null) {
                    getCommonResources(level) { resourceInStarkId ->
                        callback(resourceInStarkId, null)
                    }
                } else {
                    callback(resourceInDB, resourceInPhonics)
                }
            }
        }
    }

    override fun getServiceClass(): Class<UnionExperienceEntranceService> {
        return UnionExperienceEntranceService::class.java
    }

}
