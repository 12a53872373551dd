package com.evdanix.module_singsong.main_list.model

import com.evdanix.module_library.decouple.DataLoader
import com.evdanix.module_library.decouple.RemoteModel
import com.evdanix.module_library.retrofit.Result
import com.evdanix.module_library.retrofit.net.NetError
import com.evdanix.module_singsong.main_list.service.SongListService
import com.evdanix.module_singsong.net.bean.SongBriefBean
import io.reactivex.functions.Consumer

/**
 * The song list's model: one page of song shells, and the share that unlocks one.
 */
class SongListModel : RemoteModel<SongListService>() {

    override fun getServiceClass(): Class<SongListService> = SongListService::class.java

    /**
     * loader gets the page's songs, or null when the request failed.
     */
    fun getPageData(pageNo: Int, pageSize: Int, loader: DataLoader<List<SongBriefBean>>) {
        requestFactory.add(service.getSongs(pageNo, pageSize), Consumer<Result<List<SongBriefBean>>> { loader.loadData(it.data) })
                .subscribe(Consumer<NetError> { loader.loadData(null) })
    }

    /**
     * Share-to-unlock: loader is told once the server opened the song.
     */
    fun unlockSong(songId: String, loader: DataLoader<Result<Any>>) {
        requestFactory.add(service.clearSingSong(songId), Consumer<Result<Any>> { loader.loadData(it) }).subscribe()
    }
}
