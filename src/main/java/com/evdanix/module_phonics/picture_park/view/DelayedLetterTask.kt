/*
 * Implements a no-argument function that posts a block to the activity's handler and, 800 ms
 * later, starts a batch of letter animations. Each animation callback plays either a word audio
 * from learnData or a raw shake sound, always through playManager with localMediaPlayHelper2. The
 * words at leftIndex and rightIndex go to the merge animation along with endTask. The block ends
 * by asking the activity to play its next animation.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_phonics.R
import kotlinx.android.synthetic.main.phs_activity_picture_park_learn.*

/**
 * 延迟输出的字母动画任务
 */
class DelayedLetterTask(
    private val activity: PictureParkLearnActivity,
    private val leftAudioIndex: Int,
    private val rightIndex: Int,
    private val cloudIndex: Int,
    private val leftIndex: Int,
    private val endTask: () -> Unit
) : () -> Unit {

    override fun invoke() {
        activity.handler.postDelayed({
            // 左字母
            activity.generateLetterScaleAnim(activity.left_letter) {
                // The animations are all requested in one pass, one after another, without waiting
                // for each other.
                activity.playManager.playAudio(
                    activity.localMediaPlayHelper2
                ) {
                    // Every index argument must be a valid position in naturalSpellWordCommonDtos,
                    // or the lookup throws inside the posted block rather than at construction.
                    playPath(activity.learnData.naturalSpellWordCommonDtos[leftAudioIndex].wordAudioUrl)
                }
            }

            // 右字母
            activity.generateLetterScaleAnim(activity.center_letter_right) {
                activity.playManager.playAudio(
                    activity.localMediaPlayHelper2
                ) {
                    playPath(activity.learnData.naturalSpellWordCommonDtos[rightIndex].wordAudioUrl)
                }
            }

            // 左字母、云字母的位移动画
            activity.generateLetterTransAnim(
                activity.left_letter,
                activity.left_cloud,
                2f,
                {
                    // 播放字母摇晃声效
                    activity.playManager.playAudio(
                        activity.localMediaPlayHelper2
                    ) {
                        playRawResource(R.raw.phs_pic_park_learn_letter_shake)
                    }
                },
                {
                    activity.playManager.playAudio(
                        activity.localMediaPlayHelper2
                    ) {
                        playPath(activity.learnData.naturalSpellWordCommonDtos[cloudIndex].wordAudioUrl)
                    }
                })

            // Uses leftIndex, not leftAudioIndex, so the merged word and the left audio can come
            // from different entries.
            activity.generateCenterMergeAnim(
                activity.learnData.naturalSpellWordCommonDtos[leftIndex].word,
                activity.learnData.naturalSpellWordCommonDtos[rightIndex].word,
                true,
                endTask
            )

            activity.playNextAnim()
        }, 800L)
    }
}
