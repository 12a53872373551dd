package com.evdanix.module_phonics.word.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.word.bean.Word
import com.evdanix.module_phonics.word.bean.WordPlayCollectBean
import com.evdanix.module_phonics.word.model.WordPlayFollowModel

/**
 * 学单词——跟读游戏：小动物们各举着一个单词的图片，听到单词后点举着它的小动物，它就跟上爸爸妈妈；
 * 所有小动物都跟上后一家走进家门，提交学习结果并显示结算
 */
class WordPlayFollowActivity : PhonicsBaseActivity<WordPlayFollowModel>() {

    private val animalViews by lazy {
        listOf(
            findViewById<SimpleLottieAnimationView>(R.id.word_play_child1),
            findViewById<SimpleLottieAnimationView>(R.id.word_play_child2),
            findViewById<SimpleLottieAnimationView>(R.id.word_play_child3)
        )
    }
    val wordPlayer by lazy { QueuedMediaPlayer(null) }
    val effectPlayer by lazy { QueuedMediaPlayer(null) }
    lateinit var data: WordPlayCollectBean
    /** The words to follow, one an animal (at most three). */
    val words = mutableListOf<Word>()
    /** The word an animal holds, by animal. */
    private val heldWords = mutableListOf<Word>()
    /** The word said now. */
    var curWord = 0
    /** Wrong animals tapped. */
    private var mistakes = 0
    private var clickable = false
    /** Set once the guide was played: the prompt then loops on the word to find. */
    var needRestore = false
    val playTag: String get() = intent.getStringExtra(TEMPLATE) ?: ""

    override fun getResourceInfo(): PhonicsResourceInfo =
        PhonicsResourceInfo(getFrom(), 3, playTag, WordPlayCollectBean::class.java)

    override fun setModel(): DoAttach<WordPlayFollowModel> = ModelAttachConfig()

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        this.data = data as WordPlayCollectBean
        words.addAll(data.words.take(animalViews.size))
        heldWords.addAll(words.shuffled())
        animalViews.forEachIndexed { index, view ->
            if (index < heldWords.size) {
                GlideUtil.loadImage(this, heldWords[index].wordUrl, view)
                view.setOnClickListener { follow(index) }
            } else {
                view.visibility = View.INVISIBLE
            }
        }
        StartPlayAction(this)()
    }

    /** The guide, then every word read once; then `then`. */
    fun playGuideAudiosThen(then: () -> Unit) {
        getAvLifecycleManager().playAudio(wordPlayer, { readWordInTurn(0, then) }) {
            enqueuePaths(data.guideAudioUrl, data.chooseLetterUrl)
        }
    }

    /** The word to find, said again and again until its animal is tapped. */
    fun playGuideAudios() {
        clickable = true
        getLoopPlayPrompt().stop()
        getLoopPlayPrompt().setAudios(data.chooseLetterUrl, words[curWord].wordAudioUrl)
        getLoopPlayPrompt().start(if (needRestore) 0 else 3000)
    }

    /** Says words[i] and the ones after it, half a second apart; then listener. */
    fun readWordInTurn(i: Int, listener: () -> Unit) {
        if (i >= words.size) return listener()
        getAvLifecycleManager().playAudio(wordPlayer, DelayedNextAction(this, i, listener)) {
            playPath(words[i].wordAudioUrl)
        }
    }

    private fun follow(index: Int) {
        if (!clickable || curWord >= words.size) return
        if (heldWords[index] != words[curWord]) {
            mistakes++
            effectPlayer.playRawResource(R.raw.phs_word_play_collect_choose_error)
            return
        }
        clickable = false
        getLoopPlayPrompt().stop()
        animalBackAndForward(animalViews[index])
        getAvLifecycleManager().playAudio(wordPlayer, {
            curWord++
            if (curWord < words.size) playGuideAudios() else GoHomeAnimationAction(this)()
        }) { playPath(words[curWord].wordAudioUrl) }
    }

    /** The animal whose word was found steps in behind the parents. */
    fun animalBackAndForward(animal: View) {
        animal.setOnClickListener(null)
        getAvLifecycleManager().startAnimation(android.animation.ObjectAnimator.ofFloat(animal, "translationY", 0f, -animal.height / 3f, 0f).setDuration(600))
    }

    /** The family is home: the result is sent and shown. */
    fun onGoHomeFinished() {
        submitStudyInfo(data.unitId, 0, countStar(data.maxStar, mistakes), "", 0, 0, ShowNextLinkAction(this))
    }

    /** The result with its button on to what follows (next). */
    fun showNextLink(star: Int, next: () -> Unit, nextText: String) {
        showPlayScoreSettlementDialog(star, next, nextText)
    }

    override fun onDestroy() {
        super.onDestroy()
        wordPlayer.release()
        effectPlayer.release()
    }

    companion object {
        const val TEMPLATE = "template"

        fun skipTo(context: Context, from: String, level: Int, template: String) {
            val intent = Intent(context, WordPlayFollowActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra(TEMPLATE, template)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }
}
