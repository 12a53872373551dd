/*
 * Fetches the song list through the RemoteModel service and passes the result to an
 * EyeProtectionView. The view must be the context given to init, and init must run before getSongs
 * because view is lateinit. A network error delivers an empty list.
 */
package com.evdanix.module_library.eyeProtectionMode

import android.content.Context
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.eyeProtectionMode.bean.EyeProtectionSong
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import io.reactivex.functions.Consumer

class EyeProtectionModel: RemoteModel<EyeProtectionModeService>() {
    private lateinit var view: EyeProtectionView
    override fun getServiceClass(): Class<EyeProtectionModeService> = EyeProtectionModeService::class.java

    /**
     * Throws unless the context implements EyeProtectionView.
     */
    override fun init(context: Context?) {
        super.init(context)
        (context as? EyeProtectionView)?.let {
            view=it
        }?: throw Exception("ctx must be instance of EyeProtectionView!")
    }

    fun getSongs(showLoading:Boolean){
        requestFactory.add(service.getSongs(),Consumer<Result<ArrayList<EyeProtectionSong>>>{
            // The !! throws when a successful response carries null data.
            view.onGetSongs(it.data!!)
        }).setShowLoading(showLoading).subscribe(Consumer<NetError>{
            view.onGetSongs(arrayListOf())
        })
    }
}
