/*
 * Shows one pronunciation-correction report: the launching Intent supplies the report, a unit id
 * and a try index, the header shows title, stars and which try this is, and the body pages through
 * the report's topics one at a time. Clicks are throttled and routed by view in onClick. Media
 * buttons send a topic path to the model and get back a playable string: audio plays in one lazily
 * created QueuedMediaPlayer, and video opens CorrectSoundLookVideoActivity. The shared state is
 * currentTopicIndex and currentLeftTopic, which configTopic keeps in step. Audio is reset on every
 * topic change, before a video starts and in onPause.
 */
package com.evdanix.module_maincourse.correct_sound.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.Api21ScrollView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.FeedbackTextView
import com.evdanix.module_library.widget.ScrollingBar
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundReport
import com.evdanix.module_maincourse.correct_sound.bean.PronunciationCorrectionTopic
import com.evdanix.module_maincourse.correct_sound.model.CorrectSoundReportModel

class CorrectSoundReportActivity : APresenter<CorrectSoundReportModel>() {

    /**
     * Assigned only in readIntent; configReport and configTopic both read it, so readIntent has to
     * run before configView.
     */
    internal lateinit var report: CorrectSoundReport
    private var unitId = 0
    /**
     * Try index from the Intent: 0 selects the first-try label, and any other value selects the
     * second-try label.
     */
    private var index = 0
    /**
     * Position in report.topic of the shown topic; starts at 0 and is only moved one step at a
     * time by lastTopic and nextTopic.
     */
    private var currentTopicIndex = 0
    /**
     * Assigned by configTopic only when currentTopicIndex is in range, and read by the four media
     * branches of onClick.
     */
    private lateinit var currentLeftTopic: PronunciationCorrectionTopic

    /********************播放  */
    private val mediaPlayHelperDelegate: QueuedMediaPlayer by lazy {
        QueuedMediaPlayer(null)
    }

    /**
     * Gives the base class the model type it creates and the layout used as the root view.
     */
    override fun setModel(): DoAttach<CorrectSoundReportModel> {
        return object : DoAttach<CorrectSoundReportModel> {
            override fun getModelClass(): Class<out CorrectSoundReportModel> {
                return CorrectSoundReportModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.mc_activity_correct_sound_report
            }
        }
    }

    /**
     * Sets the click throttle period that checkClickAccess enforces, then reads the extras before
     * any view is filled, because view setup reads report and index.
     */
    override fun doCreate() {
        setClickAccessPeriod(500)
        readIntent()
        configView()
    }

    private fun readIntent() {
        if (intent.hasExtra(REPORT_KEY)) {
            report = intent.getParcelableExtra(REPORT_KEY)
        } else {
            finish()
        }
        if (intent.hasExtra(REPORT_UNIT_ID)) {
            unitId = intent.getIntExtra(REPORT_UNIT_ID, 0)
        } else {
            finish()
        }
        if (intent.hasExtra(REPORT_INDEX)) {
            index = intent.getIntExtra(REPORT_INDEX, 0)
        } else {
            finish()
        }
    }

    private fun configView() {
        configReport()
        configTopic()
        //fill text_report_scroll_bar
        findViewById<ScrollingBar>(R.id.text_report_scroll_bar).let{
            // Links the scroll bar to the report text container so the bar follows that view.
            it.mScrollView = findViewById<Api21ScrollView>(R.id.text_report_container)
        }

        //OnClickListener
        setOnClickListener(this,
            findViewById<FeedbackImageView>(R.id.report_back),
            findViewById<TypefaceTextView>(R.id.share_view),
            findViewById<FeedbackImageView>(R.id.report_teachers_video),
            findViewById<FeedbackImageView>(R.id.report_teachers_audio),
            findViewById<FeedbackImageView>(R.id.report_my_video),
            findViewById<FeedbackImageView>(R.id.report_my_audio),
            findViewById<View>(R.id.report_last),
            findViewById<View>(R.id.report_next)
        )
    }

    private fun configReport() {
        findViewById<TypefaceTextView>(R.id.report_title).let{
            // Fills the level and unit numbers, in that order, into the format string.
            it.text = String.format(getString(R.string.mc_cs_report_level), report.levelNum, report.unitNum)
        }
        findViewById<TypefaceTextView>(R.id.report_sub_title).let{
            it.text = report.title
        }
        setStars(report.starNum)
        findViewById<TypefaceTextView>(R.id.report_try_index).let{
            it.text = getString(if(index == 0) R.string.mc_cs_first_try else R.string.mc_cs_second_try)
        }
    }

    private fun configTopic() {
        val topics = report.topic
        // An index past the end, or an empty topic list, disables the media buttons and leaves the
        // other topic views untouched.
        if (currentTopicIndex >= topics.size) {
            viewEnable(findViewById<View>(R.id.report_teachers_video), false)
            viewEnable(findViewById<View>(R.id.report_teachers_audio), false)
            viewEnable(findViewById<View>(R.id.report_my_video), false)
            viewEnable(findViewById<View>(R.id.report_my_audio), false)
            return
        }


        // Caches the topic so the media click handlers play paths from the topic on screen.
        currentLeftTopic = topics[currentTopicIndex]
        findViewById<TypefaceTextView>(R.id.report_my_topic).text = currentLeftTopic.word
        findViewById<TypefaceTextView>(R.id.report_teachers_topic).text = currentLeftTopic.word

        // Each media button is enabled only when its path is non-empty, so a topic with no teacher
        // video still allows the other three buttons.
        viewEnable(findViewById<View>(R.id.report_teachers_video), currentLeftTopic.teacherVideo.isNotEmpty())
        viewEnable(findViewById<View>(R.id.report_teachers_audio), currentLeftTopic.teacherSound.isNotEmpty())
        viewEnable(findViewById<View>(R.id.report_my_video), currentLeftTopic.babyVideo.isNotEmpty())
        viewEnable(findViewById<View>(R.id.report_my_audio), currentLeftTopic.babySound.isNotEmpty())

        findViewById<FeedbackTextView>(R.id.text_report_text).let{
            it.text = currentLeftTopic.teacherReview
        }
        // With 3 topics, index 0 hides last and shows next (3 > 1), while index 2 shows last and
        // hides next (3 > 3 is false).
        viewVisibility(findViewById<View>(R.id.report_last), currentTopicIndex > 0)
        viewVisibility(findViewById<View>(R.id.report_next), topics.size > currentTopicIndex + 1)
    }

    private fun setStars(star: Int) {
        // Shows the first star counts and hides the rest: 3 shows one to three; 0 or below shows
        // none; above 5 shows all five.
        viewVisibility(findViewById<View>(R.id.star_one), star >= 1)
        viewVisibility(findViewById<View>(R.id.star_two), star >= 2)
        viewVisibility(findViewById<View>(R.id.star_three), star >= 3)
        viewVisibility(findViewById<View>(R.id.star_four), star >= 4)
        viewVisibility(findViewById<View>(R.id.star_five), star >= 5)

    }

    private fun viewVisibility(view: View,isVisibility:Boolean){
        view.visibility = if(isVisibility) View.VISIBLE else View.GONE
    }

    private fun viewEnable(view: View,isEnable:Boolean){
        // Clickable, selected and enabled change together, so a disabled button takes no clicks
        // and also looks unselected.
        view.isClickable = isEnable
        view.isSelected = isEnable
        view.isEnabled = isEnable
    }

    override fun onClick(v: View) {
        // Clicks that come too soon after the previous accepted click are dropped.
        if (!checkClickAccess()) return
        // Each branch looks the view up again and matches it against the clicked view; views that
        // are not listed fall through to the empty else.
        when (v) {
            findViewById<FeedbackImageView>(R.id.report_back) -> onBackPressed()
            findViewById<TypefaceTextView>(R.id.share_view) -> share()
            // The boolean sends audio paths to the player and video paths to the video screen.
            findViewById<FeedbackImageView>(R.id.report_teachers_video) -> playMedia(currentLeftTopic.teacherVideo, false)
            findViewById<FeedbackImageView>(R.id.report_teachers_audio) -> playMedia(currentLeftTopic.teacherSound, true)
            findViewById<FeedbackImageView>(R.id.report_my_video) -> playMedia(currentLeftTopic.babyVideo, false)
            findViewById<FeedbackImageView>(R.id.report_my_audio) -> playMedia(currentLeftTopic.babySound, true)
            findViewById<View>(R.id.report_last) -> lastTopic()
            findViewById<View>(R.id.report_next) -> nextTopic()
            else -> {
            }
        }
    }

    private fun share() {
        // The callback receives this activity, so the share result is handled against this screen.
        model.getShareInfo(ShareCallback(this))
    }

    private fun lastTopic() {
        // Bounded at 0; the topic is redrawn first, then audio from the previous topic is reset.
        if (currentTopicIndex > 0) {
            --currentTopicIndex
            configTopic()
            stopAudio()
        }
    }

    private fun nextTopic() {
        // Bounded at size - 1, so with 3 topics index stops at 2.
        if (currentTopicIndex < report.topic.size - 1) {
            ++currentTopicIndex
            configTopic()
            stopAudio()
        }
    }

    private fun playMedia(path: String, audio: Boolean) {
        // The model turns the topic path into a playable string and passes it back through this
        // lambda; a null result plays nothing.
        model.getResourceUrl(path, { s: String? ->
            if (s != null) {
                if (audio) {
                    playAudio(s)
                } else {
                    playVideo(s)
                }
            }
        })
    }


    private fun playAudio(path: String) {
        mediaPlayHelper.playPath(path)
    }

    private fun playVideo(path: String) {
        // Audio is reset before the video screen opens, so the two do not overlap.
        stopAudio()
        CorrectSoundLookVideoActivity.skipToPlayRemote(this, path)
    }

    override fun onPause() {
        super.onPause()
        // Audio stops whenever the screen loses the foreground, including when the video screen is
        // opened.
        stopAudio()
    }

    private fun stopAudio() {
        mediaPlayHelper.reset()
    }

    //Setters and Getters
    private val mediaPlayHelper: QueuedMediaPlayer
        get() = mediaPlayHelperDelegate

    companion object {
        private const val REPORT_KEY = "REPORT_KEY"
        private const val REPORT_UNIT_ID = "REPORT_UNIT_ID"
        private const val REPORT_INDEX = "REPORT_INDEX"

        /**
         * Puts the three extras that readIntent needs; readIntent calls finish() for any extra
         * that is missing.
         */
        fun skipTo(context: Context, report: CorrectSoundReport, index: Int, unitId: Int) {
            val intent = Intent(context, CorrectSoundReportActivity::class.java)
            intent.putExtra(REPORT_KEY, report)
            intent.putExtra(REPORT_UNIT_ID, unitId)
            intent.putExtra(REPORT_INDEX, index)
            context.startActivity(intent)
        }
    }
}
