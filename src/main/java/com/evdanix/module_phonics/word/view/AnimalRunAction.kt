/*
 * Resumes the play helper, runs the animal on to the next word, then rebuilds the view, shows the
 * current word and plays its prompt audio; only when that audio ends are clicks re-enabled and the
 * word choice prompted.
 */
package com.evdanix.module_phonics.word.view

class AnimalRunAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke(): Unit = with(activity) {
        getPlayHelper().resume()
        animalRunAndShowNext {
            initView()
            showCurrentWord()
            getAnimatorHelper().playAudio(getAudioHelper(), {
                tryRunWhenUnlocked {
                    isClickable = true
                    promptWordChoice()
                }
            }) {
                // Only step 1 queues just the letter-choice prompt; any other step also queues the
                // audio of wordList at currentIndex.
                enqueuePaths(*when (stepCount) {
                    2, 3, 4 ->
                        arrayOf(dataBean.chooseLetterUrl, wordList[currentIndex].wordAudioUrl)
                    1 ->
                        arrayOf(dataBean.chooseLetterUrl)
                    else ->
                        arrayOf(dataBean.chooseLetterUrl, wordList[currentIndex].wordAudioUrl)
                })
            }
        }
    }
}
