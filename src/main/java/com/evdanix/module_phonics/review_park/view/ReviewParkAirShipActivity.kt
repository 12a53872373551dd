/*
 * Plays the airship round of the review park over exactly four letters, one per TextView; any
 * other count leaves the page through showNoDataAndExit. A shuffled queue holds the letters still
 * to find, and its head is the letter asked. Each click is checked against that head. A correct
 * pick removes it, hides the view and moves the ship one step right. While the pick's sound plays,
 * the flying flag blocks clicks. The sound's end either asks the next letter or submits the study
 * result, and the settlement dialog then leads to the rocket page.
 */
package com.evdanix.module_phonics.review_park.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.review_park.bean.Letter
import com.evdanix.module_phonics.review_park.bean.RocketData
import com.evdanix.module_phonics.review_park.model.RocketModel

/**
 * The airship of the review park (content 5, template "airship"): the airship calls the planet's
 * letters one by one by their sound; each letter picked from the clouds moves it on, and once all
 * are found it flies to the rocket.
 */
class ReviewParkAirShipActivity : PhonicsBaseActivity<RocketModel>() {

    companion object {
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, ReviewParkAirShipActivity::class.java).putExtra("from", from))
        }
    }

    private lateinit var rocketData: RocketData
    /**
     * Queue of letters still to find; asked[0] is the one being called.
     */
    private val asked = ArrayList<Letter>()
    /** A letter was found and the airship is on its way: no letter is asked until the next one. */
    private var flying = false
    private val mediaPlayHelper = QueuedMediaPlayer(null)

    private val letterViews by lazy<List<TextView>> {
        listOf(findViewById(R.id.airship_letter_1), findViewById(R.id.airship_letter_2),
                findViewById(R.id.airship_letter_3), findViewById(R.id.airship_letter_4))
    }

    override fun getResourceInfo(): PhonicsResourceInfo =
            PhonicsResourceInfo(getFrom(), 5, "airship", RocketData::class.java)

    override fun setModel(): ModelProvider<RocketModel> =
            object : ModelProvider<RocketModel> {
                override fun getModelClass(): Class<out RocketModel> = RocketModel::class.java

                override fun getRootLayoutId(): Int = R.layout.phs_activity_review_air_ship
            }

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        rocketData = data as RocketData
        // Letters and views are paired by index, so the counts must match exactly.
        if (rocketData.letters.size != letterViews.size) {
            showNoDataAndExit()
            return
        }
        rocketData.letters.forEachIndexed { i, letter ->
            letterViews[i].text = letter.word
            letterViews[i].setOnClickListener { onLetterClick(it as TextView, letter) }
        }
        // A shuffled copy, so the order changes on each visit.
        asked.addAll(rocketData.letters.shuffled())
        askLetter()
    }

    /** Plays the sound of the letter asked now, and again while the child looks for it. */
    private fun askLetter() {
        flying = false
        // The looping prompt repeats the same sound, and it only starts after the first play ends.
        getLoopPlayPrompt().setAudios(asked[0].wordAudioUrl)
        getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playPath(asked[0].wordAudioUrl) }
    }

    private fun onLetterClick(view: TextView, letter: Letter) {
        // Clicks made while the pick's sound is playing are ignored.
        if (flying) return
        getLoopPlayPrompt().stop()
        // Compared by identity, so two letters with the same word still count as different
        // letters.
        if (letter !== asked[0]) {
            getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playRawResource(R.raw.phs_rocket_wrong) }
            return
        }
        asked.removeAt(0)
        flying = true
        view.visibility = View.INVISIBLE
        val ship = findViewById<View>(R.id.airship_view)
        // Each pick moves the ship by a quarter of the free width. With a root 1000 wide and a
        // ship 200 wide, that is 200 per pick, and 800 after all four.
        ship.translationX += (findViewById<View>(R.id.airship_root).width - ship.width) / letterViews.size.toFloat()
        // The round only goes on after the sound ends. An empty queue ends the game.
        getAvLifecycleManager().playAudio(mediaPlayHelper, { if (asked.isNotEmpty()) askLetter() else finishGame() }) {
            // The last pick plays the fly-out sound instead of the correct sound.
            playRawResource(if (asked.isEmpty()) R.raw.phs_air_ship_fly_out else R.raw.phs_rocket_correct)
        }
    }

    private fun finishGame() {
        submitStudyInfo(rocketData.unitId, 0, countStar(rocketData.maxStar)) {
            // The rocket page opens from the dialog's callback, after the result has been
            // submitted.
            showPlayScoreSettlementDialog(it, { ReviewParkRocketActivity.skipTo(this, getFrom()) })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after the base class's own teardown.
        mediaPlayHelper.release()
    }
}
