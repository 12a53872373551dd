package com.evdanix.module_phonics.letter_sound.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.letter_sound.bean.LetterSoundPlayBean
import com.evdanix.module_phonics.letter_sound.model.LetterSoundPlayModel
import com.evdanix.module_phonics.letter_sound.view.custom.LetterPathView

/**
 * Writing the letter (content 2, template "write"): the child traces the ball's letter stroke by
 * stroke along its guide lines (the letter's svg in assets/phs_letter_write), the letter's sprite
 * rolling with the pen and saying the letter. Lifting the pen before a stroke is done counts as an
 * interruption, sent with the result.
 */
class LetterSoundWriteActivity : PhonicsBaseActivity<LetterSoundPlayModel>() {

    companion object {
        fun start(context: Context, from: String, level: Int) {
            context.startActivity(Intent(context, LetterSoundWriteActivity::class.java)
                    .putExtra("from", from).putExtra("Level", level))
        }
    }

    private val mediaPlayHelper = QueuedMediaPlayer(null)

    override fun getResourceInfo(): PhonicsResourceInfo =
            PhonicsResourceInfo(getFrom(), 2, "write", LetterSoundPlayBean::class.java)

    override fun setModel(): DoAttach<LetterSoundPlayModel> =
            object : DoAttach<LetterSoundPlayModel> {
                override fun getModelClass(): Class<out LetterSoundPlayModel> = LetterSoundPlayModel::class.java

                override fun getRootLayoutId(): Int = R.layout.phs_activity_letter_sound_write
            }

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        val bean = data as LetterSoundPlayBean
        val pathView = findViewById<LetterPathView>(R.id.letter_path_view)
        // the ball's letter: "s,1" writes s
        pathView.loadSvg("phs_letter_write/" + getFrom().substringBefore(",") + ".svg", bean.bigLetterSpiritUrl, bean.letterReadUrl)
        // the pen rested: the letter is said again to call the child back to it
        pathView.noticeCallback = {
            getAvLifecycleManager().playAudio(mediaPlayHelper) { playPath(bean.letterReadUrl) }
        }
        pathView.writingCallback = { getAvLifecycleManager().stopAudio(mediaPlayHelper) }
        pathView.finishCallback = {
            submitStudyInfo(bean.unitId, 0, countStar(bean.maxStar), writeInterruptCount = pathView.interruptCount) {
                showPlayScoreSettlementDialog(it, { finish() })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayHelper.release()
    }
}
