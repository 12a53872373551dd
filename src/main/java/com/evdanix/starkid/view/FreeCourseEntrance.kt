/*
 * Shows a free-course menu screen with a back button, two course entries and a background-music
 * toggle. setModel binds it to a BlankModel and its layout. doCreate registers the four views as
 * click targets. onClick first passes each click through checkClickAccess, then acts on the view:
 * each course entry plays a short sound and opens a screen that RouterT looks up by tag. onResume
 * keeps the toggle's selected state in step with whether background music is playing.
 */
package com.evdanix.starkid.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.BlankModel
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.utils.audio.isBackgroundMusicPlaying
import com.evdanix.module_library.utils.audio.switchBackgroundMusic
import com.evdanix.starkid.R
import kotlinx.android.synthetic.main.app_activity_free_course_entrance.*

class FreeCourseEntrance : APresenter<BlankModel>() {
    override fun setModel(): DoAttach<BlankModel> {
        return object : DoAttach<BlankModel>{
            override fun getModelClass(): Class<out BlankModel> {
                return BlankModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.app_activity_free_course_entrance
            }
        }
    }

    override fun doCreate() {
        // Sets the period used by the click-access check, so onClick drops clicks that
        // checkClickAccess rejects under this 500 setting.
        setClickAccessPeriod(500)
        setOnClickListener(this,
                img_back, app_free_kids_speak, app_free_sing_song, play_back_music)
    }

    override fun onResume() {
        // This is read again on every resume, not only at creation, so the toggle matches playback
        // after the user returns from a screen opened here.
        play_back_music.isSelected = isBackgroundMusicPlaying()
        super.onResume()
    }

    override fun onClick(v: View) {
        if(!checkClickAccess()){
            return
        }
        // Views are matched by identity against the synthetic layout views, and any other view is
        // ignored. The music toggle takes the Boolean returned by switchBackgroundMusic as its new
        // selected state.
        when(v){
            img_back -> onBackPressed()
            app_free_kids_speak -> goKsMainActivity()
            app_free_sing_song -> goSingSongMainActivity()
            play_back_music -> play_back_music.isSelected = switchBackgroundMusic()
        }
    }

    private fun goKsMainActivity(){
        // Plays a sound through the shared MusicPlayer instance, then opens the screen that the
        // router resolves from its tag. The sing-song entry below does the same.
        MusicPlayer.getInstance().play(this, "music_learn_word_free")
        startActivity(Intent(this, RouterT.getClassByTag("LearnWordListActivity")))
    }

    private fun goSingSongMainActivity(){
        MusicPlayer.getInstance().play(this,"a1_v20_a1_v30")
        startActivity(Intent(this, RouterT.getClassByTag("SongListActivity")))
    }

    companion object {
        fun skipTo(context: Context) {
            context.startActivity(Intent(context, FreeCourseEntrance::class.java))
        }
    }
}
