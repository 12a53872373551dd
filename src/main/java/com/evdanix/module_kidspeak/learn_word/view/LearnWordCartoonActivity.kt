/*
 * Takes the LearnWordItem from the intent, asks the model for the video info of that item's unit,
 * then configures the player and plays the main and back-up videos. The player view is looked up
 * lazily. Its panel is shown on resume and reset on pause, and the player is released on destroy.
 * Back and close both end the page.
 */
package com.evdanix.module_kidspeak.learn_word.view

import android.app.Activity
import android.content.Intent
import com.evdanix.module_kidspeak.R
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordItem
import com.evdanix.module_kidspeak.learn_word.bean.LearnWordVideoInfo
import com.evdanix.module_kidspeak.learn_word.model.LearnWordListModel
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI

/**
 * Plays one word cartoon of the learn-word list (getFreeAnimation for the item's unit); its video
 * and back-up video are relative to the file service.
 */
class LearnWordCartoonActivity : APresenter<LearnWordListModel>() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, item: LearnWordItem, items: ArrayList<LearnWordItem>) {
            // Both extras travel as Serializable: "item" is the cartoon to play and "items" is the
            // list.
            activity.startActivity(Intent(activity, LearnWordCartoonActivity::class.java)
                    .putExtra("item", item).putExtra("items", items))
        }
    }

    /**
     * Resolved on first use, which needs the root layout from getRootLayoutId already set.
     * onResume can reach it before play runs.
     */
    private val player by lazy { findViewById<PlayerControllerUI>(R.id.ks_cartoon_player) }

    override fun setModel(): ModelProvider<LearnWordListModel> = object : ModelProvider<LearnWordListModel> {
        override fun getModelClass(): Class<out LearnWordListModel> = LearnWordListModel::class.java

        override fun getRootLayoutId(): Int = R.layout.ks_activity_learn_word_cartoon
    }

    override fun doCreate() {
        // A missing extra, or one of another type, makes this cast throw.
        val item = intent.getSerializableExtra("item") as LearnWordItem
        // play runs from the model's callback once the request answers. Until then the player has
        // no parameters, title or URL.
        model.getFreeAnimation(item.unitId) { play(it) }
    }

    private fun play(info: LearnWordVideoInfo) {
        player.setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setCollectable(false)
                .setSourceType(-1)
                .setTitle(null)
                .setStateAdapter(OnStatePlayerAdapter())
                .setPlayer(object : PlayerInfo() {
                    // Leaving by either button ends the activity, and onDestroy then releases the
                    // player.
                    override fun onBackClick() {
                        finish()
                    }

                    override fun onCloseClick() {
                        finish()
                    }
                })
                .build())
        player.setTitle(info.name)
        // Each URL is this base followed directly by the path, joined by plain concatenation with
        // no separator added.
        val base = ServiceParams.getParams().fileServiceUrl
        // The first argument is a tag naming this page. The back-up URL is passed alongside the
        // main one.
        player.playUrl("LearnWordCartoonActivity", base + info.videoUrl, base + info.videoBakUrl)
    }

    override fun onResume() {
        super.onResume()
        player.showPanel()
    }

    override fun onPause() {
        super.onPause()
        player.resetPanel()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
