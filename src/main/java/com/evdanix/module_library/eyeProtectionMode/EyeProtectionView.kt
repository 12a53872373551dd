/*
 * Callback that receives the song list, which is empty when the request fails.
 */
package com.evdanix.module_library.eyeProtectionMode

import com.evdanix.module_library.eyeProtectionMode.bean.EyeProtectionSong

interface EyeProtectionView{
    fun onGetSongs(songs:ArrayList<EyeProtectionSong>)
}
