package com.evdanix.module_phonics.review_park.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.event.ReviewParkSpaceToPictureBookEvent
import com.evdanix.module_phonics.review_park.bean.Letter
import com.evdanix.module_phonics.review_park.bean.RocketData
import com.evdanix.module_phonics.review_park.model.RocketModel
import java.util.Locale

/**
 * The space battle of the review park (content 5, template "space"): letters of the planet come at
 * the station one after another, each twice, saying their sound; typing the letter's key shoots
 * it down. When all are down the planet is safe and the child goes on to the picture book park.
 */
class ReviewParkSpaceActivity : PhonicsBaseActivity<RocketModel>() {

    companion object {
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, ReviewParkSpaceActivity::class.java).putExtra("from", from))
        }

        fun skipTo(context: Context, from: String) = start(context, from)
    }

    private lateinit var rocketData: RocketData
    private val invaders = ArrayList<Letter>()
    private val mediaPlayHelper = QueuedMediaPlayer(null)

    private val keyViews by lazy<List<TextView>> {
        listOf(findViewById(R.id.space_key_1), findViewById(R.id.space_key_2),
                findViewById(R.id.space_key_3), findViewById(R.id.space_key_4))
    }

    override fun getResourceInfo(): PhonicsResourceInfo =
            PhonicsResourceInfo(getFrom(), 5, "space", RocketData::class.java)

    override fun setModel(): ModelProvider<RocketModel> =
            object : ModelProvider<RocketModel> {
                override fun getModelClass(): Class<out RocketModel> = RocketModel::class.java

                override fun getRootLayoutId(): Int = R.layout.phs_activity_review_space
            }

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        rocketData = data as RocketData
        if (rocketData.letters.size != keyViews.size) {
            showNoDataAndExit()
            return
        }
        rocketData.letters.forEachIndexed { i, letter ->
            keyViews[i].text = letter.word.lowercase(Locale.ENGLISH)
            keyViews[i].setOnClickListener { onKeyClick(letter) }
        }
        invaders.addAll((rocketData.letters + rocketData.letters).shuffled())
        nextInvader()
    }

    /** The next letter comes in, upper case, saying its sound. */
    private fun nextInvader() {
        findViewById<TextView>(R.id.space_invader).apply {
            text = invaders[0].word.uppercase(Locale.ENGLISH)
            visibility = View.VISIBLE
        }
        getLoopPlayPrompt().setAudios(invaders[0].wordAudioUrl)
        getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playPath(invaders[0].wordAudioUrl) }
    }

    private fun onKeyClick(letter: Letter) {
        // between two letters (the one shot down still sounding) no key counts
        if (findViewById<View>(R.id.space_invader).visibility != View.VISIBLE) return
        getLoopPlayPrompt().stop()
        if (letter !== invaders[0]) {
            getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playRawResource(R.raw.phs_rocket_wrong) }
            return
        }
        invaders.removeAt(0)
        findViewById<View>(R.id.space_invader).visibility = View.INVISIBLE
        getAvLifecycleManager().playAudio(mediaPlayHelper, { if (invaders.isNotEmpty()) nextInvader() else finishGame() }) {
            playRawResource(R.raw.phs_rocket_correct)
        }
    }

    private fun finishGame() {
        submitStudyInfo(rocketData.unitId, 0, countStar(rocketData.maxStar)) {
            showPlayScoreSettlementDialog(it, {
                // the planet's review park is done: the planet page closes for the picture book park
                RxBus.getInstance().post(ReviewParkSpaceToPictureBookEvent())
                finish()
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayHelper.release()
    }
}
