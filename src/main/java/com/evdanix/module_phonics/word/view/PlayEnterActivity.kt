/*
 * Routes the player into a word play screen. It reads the launch extras, asks the model for the
 * resources of the chosen entry, and forwards to the collect or follow activity whose template
 * matches the play type, then closes itself. skipTo writes the three extras that doCreate reads
 * back, so the key strings must match on both sides.
 */
package com.evdanix.module_phonics.word.view

import android.content.Context
import android.content.Intent
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.checkpoint.PlanetContentModel

class PlayEnterActivity : APresenter<PlanetContentModel>() {
    /**
     * Holds two comma-separated parts: the first goes to loadResources as a String and the second
     * as an Int.
     */
    private var source = ""
    private var level = 1
    private var playType = 1

    companion object Companion {
        fun skipTo(context: Context, from: String, level: Int, type: Int) {
            val intent = Intent(context, PlayEnterActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            intent.putExtra("playType", type)
            context.startActivity(intent)
        }
    }

    override fun doCreate() {
        if (intent.hasExtra("from")) {
            source = intent.getStringExtra("from")
        }
        if (intent.hasExtra("Level")) {
            level = intent.getIntExtra("Level", 1)
        }
        if (intent.hasExtra("playType")) {
            playType = intent.getIntExtra("playType", 1)
        }
        findViewById<BackgroundImageView>(R.id.phs_loading_bg)
            .setImageResource(R.mipmap.lib_phs_letter_loading_bg)
        findViewById<FeedbackImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        // For example, "abc,5" is split into ["abc", "5"], so loadResources gets 5 and "abc".
        val list = source.split(",")
        model.loadResources(list[1].toInt(), list[0]) { resources ->
            // The follow/collect templates to look for depend on the play type
            var template1 = "playFollow"
            var template2 = "playCollect"
            // Play types 2 and 3 pick the numbered templates. Any other value, including the
            // default 1, keeps the plain ones.
            when (playType) {
                2 -> {
                    template1 = "play1Follow"
                    template2 = "play1Collect"
                }

                3 -> {
                    template1 = "play2Follow"
                    template2 = "play2Collect"
                }
            }
            resources?.forEach {
                // After a match calls finish(), isFinishing is true, so the remaining resources
                // are skipped and at most one screen is launched.
                if (isFinishing) return@forEach
                // The first resource in list order whose template matches either name decides
                // which screen opens.
                if (it.template == template2) {
                    WordPlayCollectActivity.skipTo(this, source, level, it.template)
                    // Passing zero for both animations lets the next screen replace this one with
                    // no visible transition.
                    overridePendingTransition(0, 0)
                    finish()
                } else if (it.template == template1) {
                    WordPlayFollowActivity.skipTo(this, source, level, it.template)
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
        }
    }

    override fun setModel(): DoAttach<PlanetContentModel> {
        return object : DoAttach<PlanetContentModel> {
            override fun getModelClass(): Class<out PlanetContentModel> {
                return PlanetContentModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.phs_activity_play_enter
            }
        }
    }
}
