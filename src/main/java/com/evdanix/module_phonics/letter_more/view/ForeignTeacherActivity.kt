/*
 * A screen that plays one video fetched through ForeignTeacherModel and reports study time for it.
 * doCreate configures the PlayerControllerUI found by R.id.class_player and then requests the
 * resource. The request callback stores the unit id and starts playback. onResume starts a timing
 * span, and getStudyTime adds it into a running total. A back click or a full-screen change calls
 * submit, which sends that total and finishes the activity from the model's callback.
 */
package com.evdanix.module_phonics.letter_more.view

import android.content.Context
import android.content.Intent
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.dlna.service.manager.ClingManager
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.letter_more.model.ForeignTeacherModel

open class ForeignTeacherActivity :APresenter<ForeignTeacherModel>() {
    /**
     * Id of the loaded resource, sent with each study report; it stays -1 if no resource comes
     * back or submit runs before the callback.
     */
    private var unitId = -1
    /**
     * Epoch millis when the current timing span began; reset on every resume and every
     * getStudyTime call.
     */
    private var lastStudyTime = 0L
    /**
     * Whole seconds summed across spans; only getStudyTime adds to it.
     */
    private var totalStudyTime =0

    companion object {
        /**
         * loadResource later reads the from and template extras and passes them to
         * requestResource.
         */
        fun skipTo(context: Context, from: String, template: String) {
            val intent = Intent(context, ForeignTeacherActivity::class.java)

            intent.putExtra("from", from)
            intent.putExtra("template", template)
            context.startActivity(intent)
        }
    }

    override fun setModel(): DoAttach<ForeignTeacherModel> = LetterModelAttach()

    override fun doCreate() {
        ignoreEyeProtection(true)

        // Runs before loadResource, so the controller has its parameters before the resource
        // callback calls playUrl on it.
        setupPlayer()
        loadResource()
    }

    private fun loadResource() {
        val from = intent.getStringExtra("from")
        val template = intent.getStringExtra("template")
        model.requestResource(1,from, 4, template, PhonicsResourceData::class.java) { _, _, r: PhonicsResource? ->
            unitId = r?.id ?: -1

            findViewById<PlayerControllerUI>(R.id.class_player).also {
                // Nothing plays when the resource or its videoUrl is null; videoBakUrl is passed
                // along as given.
                if (r?.videoUrl != null) {
                    it.playUrl("ForeignTeacherActivity", r.videoUrl, r.videoBakUrl)
                }
            }

        }
    }

    private fun setupPlayer() {
        val param = PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setCollectable(true)
                .setSourceType(0)
                .setShowProgress(false)
                .setShowBackButton(false)
                .setStateAdapter(object : OnStatePlayerAdapter() {
                    // A full-screen toggle in either direction submits study time, and submit's
                    // callback then finishes the activity.
                    override fun onFullScreenChanged(full: Boolean) {
                        super.onFullScreenChanged(full)
                        submit()
                    }
                })
                .setPlayer(object : PlayerInfo() {
                    override fun onCastClick(list: MutableList<String>?, progress: Long) {
                        // Progress comes in milliseconds and is passed in whole seconds, e.g.
                        // 90,500 becomes 90; only the first URL in the list is cast.
                        ClingManager.getInstance().showDevicePanel(this@ForeignTeacherActivity, list!![0], "", (progress / 1000).toInt())
                    }

                    override fun onBackClick() {
                        super.onBackClick()
                        submit()
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                    }

                    override fun onError() {
                        super.onError()
                        ToastUtils.showLong(this@ForeignTeacherActivity, "视频播放出错")
                    }

                })
                .build()
        findViewById<PlayerControllerUI>(R.id.class_player).setPlayerParam(param)
    }

    /**
     * Adds the seconds since lastStudyTime and starts a new span. For example, after a resume at
     * 10,000 ms, a call at 75,500 ms adds 65, and integer division drops the leftover 500 ms.
     */
    private fun getStudyTime():Int{
        val curTime = System.currentTimeMillis()
        totalStudyTime += ((curTime - lastStudyTime)/1000).toInt()

        lastStudyTime = curTime

        return totalStudyTime
    }

    private fun submit(){
        // finish is called only from the model's completion callback, so the screen stays open
        // until the model invokes it.
        model.submitStudyInfo(unitId,getStudyTime(),0,0,0,0,""){
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<PlayerControllerUI>(R.id.class_player).showPanel()

        // Starts a new timing span, so time spent paused is not counted after the user returns.
        lastStudyTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        findViewById<PlayerControllerUI>(R.id.class_player).resetPanel()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<PlayerControllerUI>(R.id.class_player).release()
    }

}
