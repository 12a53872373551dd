/*
 * A callback that moves the activity's turn-by-turn word playback to the word after the stored
 * index, passing the same listener along.
 */
package com.evdanix.module_phonics.word.view

class AdvanceToIndexAction(
    private val activity: WordPlayCollectActivity,
    private val index: Int,
    private val listener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The stored index is the word just played, so index 2 continues with word 3.
        activity.playWordInTurn(index + 1, listener)
    }
}
