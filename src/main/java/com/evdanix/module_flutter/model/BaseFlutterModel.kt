package com.evdanix.module_flutter.model

import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.RetrofitHelper
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory
import com.evdanix.module_phonics.base.PhonicsBaseModel
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The model of a Flutter page: the calls its Dart side makes through the app (httpRequest), the
 * phonics resources of a game and its study result.
 */
open class BaseFlutterModel : PhonicsBaseModel() {

    /** The raw calls of a Dart page: its answer goes back as it came. */
    interface FlutterHttpService {
        @FormUrlEncoded
        @POST
        fun request(@Url url: String, @FieldMap params: Map<String, String>): Observable<ResponseBody>
    }

    val requestManager: RxRequestFactory get() = requestFactory

    /**
     * POSTs PARAMS to URL (a path on the app's server); success gets the answer's JSON text,
     * failure runs when the call fails.
     */
    fun httpRequest(url: String, params: Map<*, *>?, success: (String) -> Unit, failure: () -> Unit) {
        val fields = HashMap<String, String>()
        params?.forEach { (key, value) -> if (key != null && value != null) fields[key.toString()] = value.toString() }
        val api = RetrofitHelper.getOriginRequest(ApplicationProxy.appInstance).create(FlutterHttpService::class.java)
        requestFactory.add(api.request(url, fields), Consumer<ResponseBody> { success(it.string()) })
            .setShowLoading(false)
            .subscribe(Consumer<NetError> { failure() })
    }

    /**
     * Reads, off the main thread, the level's common resource and the game's resource stored by
     * the planet content page (from, content, template), the latter parsed into clazz when its zip
     * is unpacked already; callback gets them on the main thread (null where missing).
     */
    fun loadResource(level: Int, from: String, content: Int, template: String, clazz: Class<out PhonicsResourceData>,
                     callback: (CommonResourceData?, PhonicsResourceData?, PhonicsResource?) -> Unit) {
        Observable.fromCallable {
            val database = StarkidsDatabase.getInstance()
            val common = database.commonResourceDataDao.getRecord(level)?.let {
                PhonicsResourceManager.getCommonResourceData(it.zipUrl, level)
            }
            val resource = database.phonicsResourceDataDao.getRecord(from, content, template)
            // unitId and maxStar come from the resource record, not from the zip
            val data = resource?.let { r ->
                PhonicsResourceManager.getResourceData(r.zipUrl, clazz)?.also { it.unitId = r.id; it.maxStar = r.canGetStarNum }
            }
            arrayOf(common, data, resource)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { callback(it[0] as CommonResourceData?, it[1] as PhonicsResourceData?, it[2] as PhonicsResource?) }
    }

    /** The ids of the cards collected in LEVEL (the card bag's list); callback gets null when the request failed. */
    fun fetchReadCardIds(level: Int, callback: (ArrayList<Int>?) -> Unit) {
        requestFactory.add(service.getCardList(level), Consumer<Result<List<CardInfoListDto>>> { r -> callback(r.data.mapTo(ArrayList()) { it.id }) })
            .setShowLoading(false)
            .subscribe(Consumer<NetError> { callback(null) })
    }

    /** Puts card ID in the card bag. */
    fun postCardInfo(id: Int) {
        requestFactory.add(service.cardInfo(id.toString()), Consumer<Result<Any>> {}).setShowLoading(false).subscribe()
    }
}
