/*
 * Loads data for the phonics checkpoint: star info for a level from the remote service, plus
 * letter-song and guide video URLs from record 1 of the local common resource table. Database and
 * preference reads run on the IO dispatcher, and results are passed back to callbacks on Main.
 * Several paths end without invoking the callback, so callers must not rely on always getting one.
 */
package com.evdanix.module_phonics.entrance.checkpoint

import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.decouple.CoroutineRemoteModel
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_phonics.entrance.bean.StarInfo
import com.evdanix.module_phonics.entrance.service.PlanetListService
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlanetListModel : CoroutineRemoteModel<PlanetListService>() {
    override fun getServiceClass() = PlanetListService::class.java

    fun getCheckpoint(level: Int, callback: (StarInfo) -> Unit) {
        // A network failure still answers the callback, with a default-constructed StarInfo, so
        // the caller gets a result either way.
        requestFactory.add(service.getStarInfo(level), Consumer<Result<StarInfo>> {
            callback.invoke(it.data)
        }).setShowLoading(true)
                .subscribe(Consumer<NetError> { callback(StarInfo()) })
    }

    fun getLetterSongVideoUrl(callback: (String, String) -> Unit) {
        launch(Dispatchers.IO) {
            // If record 1 is missing, the callback is never invoked.
            val commonResourceData = StarkidsDatabase.getInstance().commonResourceDataDao.getRecord(1) ?: return@launch
            val videoUrl = commonResourceData.letterVideoUrl
            val videoUrlBak = commonResourceData.letterVideoBakUrl
            // Both URLs are required; if either is null, the caller hears nothing.
            if (videoUrl != null && videoUrlBak != null) {
                withContext(Dispatchers.Main) {
                    callback(videoUrl, videoUrlBak)
                }
            }
        }
    }

    fun getGuideVideoUrl(isExperience: Boolean, callback: (String?, String?) -> Unit) {
        launch(Dispatchers.IO) {
            val preferences = PreferenceStoreCache.get("")
            // Each mode keeps its own flag, defaulting to true, so the guide is offered in each
            // mode until that mode's flag is cleared.
            val isFirstStartThis = if (isExperience)
                preferences.getBoolean("phonics_experience_guide_movie",true)
            else
                preferences.getBoolean("phonics_guide_movie",true)
            // Once the flag is false, the callback is never invoked. Otherwise it runs even when
            // the record or its URLs are null, passing those nulls along.
            if (isFirstStartThis){
                val commonResourceData = StarkidsDatabase.getInstance().commonResourceDataDao.getRecord(1)
                val videoUrl = commonResourceData?.beginVideoUrl
                val videoUrlBak = commonResourceData?.beginVideoBakUrl
                // shown once: a later visit has no guide video
                if (videoUrl != null) preferences.put(if (isExperience) "phonics_experience_guide_movie" else "phonics_guide_movie", false).apply()
                withContext(Dispatchers.Main){
                    callback(videoUrl,videoUrlBak)
                }
            }
        }
    }
}
