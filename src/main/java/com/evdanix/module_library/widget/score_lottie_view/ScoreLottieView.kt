/*
 * Plays a Lottie score animation chosen by which range the score falls in. Sources are added
 * through chainable calls, and showScore loads the first source whose range contains the score.
 */
package com.evdanix.module_library.widget.score_lottie_view

import android.content.Context
import android.util.AttributeSet
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.widget.SimpleLottieAnimationView

class ScoreLottieView : SimpleLottieAnimationView {

    val tag = "ScoreLottieView"

    /**
     * Checked in insertion order, so when ranges overlap the earlier-added source wins.
     */
    private var scoreSources: MutableList<BaseScoreSource> = mutableListOf()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){

    }


    fun addScoreSource(simpleScoreSource: BaseScoreSource):ScoreLottieView {
        scoreSources.add(simpleScoreSource)
        return this
    }

    fun addScoreSource(vararg simpleScoreSource: BaseScoreSource):ScoreLottieView {
        scoreSources.addAll(simpleScoreSource)
        return this
    }

    fun showScore(score: Int, avLifecycleManager: AVLifecycleManager? = null) {
        for (it in scoreSources) {
            // range[0] and range[1] are inclusive bounds; for a range of [60, 100], scores 60 and
            // 100 match but 59 does not.
            if (score >= it.range[0] && score <= it.range[1]) {
                this.imageAssetsFolder = it.imageAssetsFolder
                this.setAnimation(it.animation)
                this.setCacheComposition(true)
                this.setAVLifecycleManager(avLifecycleManager)
                // The bitmap the source builds for this exact score is registered under the
                // source's key.
                addBitmap(it.key,it.getScoreBitmap(score))
                return
            }
        }
        // Reached when no range matches or no sources were added; no animation is loaded.
        LogUtil.logWarn(tag, "not find property ScoreSource")
    }

    /** Stops the score animation; the caller then hides the view. */
    fun hide() {
        cancelAnimation()
    }
}
