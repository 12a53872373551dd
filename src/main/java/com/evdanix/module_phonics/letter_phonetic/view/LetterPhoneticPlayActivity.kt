package com.evdanix.module_phonics.letter_phonetic.view

import android.content.Context
import android.content.Intent
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.letter_sound.bean.LetterSoundPlayBean
import com.evdanix.module_phonics.letter_sound.view.LetterSoundPlayActivity

/**
 * The letter-picking game of a letter's sound (content 1, template "play"): the same game as the
 * letter-name one, played on the phoneme's resource.
 */
class LetterPhoneticPlayActivity : LetterSoundPlayActivity() {

    override fun getResourceInfo(): PhonicsResourceInfo =
            PhonicsResourceInfo(getFrom(), 1, "play", LetterSoundPlayBean::class.java)

    companion object {
        fun start(context: Context, from: String, level: Int) {
            context.startActivity(Intent(context, LetterPhoneticPlayActivity::class.java)
                    .putExtra("from", from).putExtra("Level", level))
        }

        fun skipTo(context: Context, from: String, level: Int) = start(context, from, level)
    }
}
